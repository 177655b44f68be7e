/*
 * Shows a user's threads by reading the passed list directly, so rows follow changes to it once
 * the adapter is notified. Each row is a ThreadViewHolder bound through bindWithoutUserClick, with
 * its position as the index.
 */
package com.telvivia.eask.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.telvivia.eask.threadlist.ThreadViewHolder;

import java.util.List;

import org.json.JSONObject;

/**
 * A user's threads, one ThreadViewHolder row each (the user is the page's own, so rows do not
 * open the user home again). Only the hollow UserHomeActivity holds it.
 */
public class UserHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private List<JSONObject> posts;

    public UserHomeAdapter(Activity activity, List<JSONObject> posts) {
        this.activity = activity;
        this.posts = posts;
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All rows share one view type, so any recycled holder can take any post.
        return ThreadViewHolder.inflate2(activity);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ThreadViewHolder) holder).bindWithoutUserClick(posts.get(position), position);
    }
}
