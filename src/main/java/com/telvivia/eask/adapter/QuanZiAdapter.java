/*
 * Lists the threads held by a QuanZiActivity, reading its threads list and hasMore flag on every
 * call. A load-more footer slot is added after the threads only while hasMore is true. Thread rows
 * are built by ThreadViewHolder.inflate2 and filled by bindWithoutCircle.
 */
package com.telvivia.eask.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvivia.eask.R;
import com.telvivia.eask.activity.QuanZiActivity;
import com.telvivia.eask.threadlist.ThreadViewHolder;

public class QuanZiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private int itemType = 0;
    private int footerType = 1;
    /**
     * Source of threads and hasMore, and the context used for inflation.
     */
    private QuanZiActivity activity;
    /**
     * Reassigned by each new footer holder, so it refers to the last footer created.
     */
    AnimationDrawable loadAnimation;

    public QuanZiAdapter(QuanZiActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // the footer (load more) is only added while more data can be loaded
        return activity.hasMore ? activity.threads.size() + 1 : activity.threads.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Checks hasMore as well as the last position so the result matches getItemCount; with 20
        // threads and hasMore, position 20 is the footer, and without it positions 0 to 19 are all
        // threads.
        return activity.hasMore && position == getItemCount() - 1 ? footerType : itemType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == itemType) {
            // Thread rows are created from the activity alone; the parent viewGroup is not passed
            // on.
            viewHolder = ThreadViewHolder.inflate2(activity);
        } else {
            View view = LayoutInflater.from(activity).inflate(
                    R.layout.item_result_load_more, viewGroup, false);
            viewHolder = new LoadMoreViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Dispatches on exact holder class, so each holder is bound only by its own branch.
        if (viewHolder.getClass().equals(ThreadViewHolder.class)) {
            ((ThreadViewHolder) viewHolder).bindWithoutCircle(activity.threads.get(position), position);
        } else if (viewHolder.getClass().equals(LoadMoreViewHolder.class)) {
            LoadMoreViewHolder loadMoreViewHolder = (LoadMoreViewHolder) viewHolder;
            // The footer collapses while 10 or fewer threads are loaded; with 10 it is GONE, and
            // with 11 it shows a status text and a spinner that depend on hasMore.
            if (activity.threads.size() <= 10) {
                loadMoreViewHolder.loadMoreLayout.setVisibility(View.GONE);
            } else {
                loadMoreViewHolder.loadMoreLayout.setVisibility(View.VISIBLE);
                if (!activity.hasMore) {
                    loadMoreViewHolder.loadMoreLayout.setVisibility(View.VISIBLE);
                    loadMoreViewHolder.tipText.setText("没有更多了");
                    loadMoreViewHolder.loadImage.setVisibility(View.GONE);
                } else {
                    loadMoreViewHolder.loadMoreLayout.setVisibility(View.VISIBLE);
                    loadMoreViewHolder.tipText.setText("正在加载，请稍后...");
                    loadMoreViewHolder.loadImage.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Starts the spinner animation on creation, whether or not the footer is visible.
     */
    class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        LinearLayout loadMoreLayout;
        TextView tipText;
        ImageView loadImage;

        public LoadMoreViewHolder(View v) {
            super(v);
            loadMoreLayout = (LinearLayout) v.findViewById(R.id.result_load_more_main);
            tipText = (TextView) v.findViewById(R.id.result_load_more_tip);
            loadImage = (ImageView) v.findViewById(R.id.result_load_iv);
            loadImage.setBackgroundResource(R.drawable.load_cycler);
            loadImage.setBackgroundResource(R.drawable.load_cycler);
            loadAnimation = (AnimationDrawable) loadImage.getBackground();
            loadAnimation.start();
        }
    }

}
