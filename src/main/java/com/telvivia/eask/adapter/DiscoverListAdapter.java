/*
 * Lists items as plain text rows built in code, with no layout file: each row is a full-width
 * TextView whose text comes from the item's "tt" field, read live from the passed list.
 */
package com.telvivia.eask.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvivia.eask.util.JsonUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * Discover article list: one text row per item, showing its "tt" field. Only the hollow (native) screens hold it.
 */
public class DiscoverListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<JSONObject> items;

    public DiscoverListAdapter(Context context, List<JSONObject> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(context);
        // Puts 15dp of padding on every side, converted to pixels by screen density; at a density
        // of 2.0 that is 30px.
        int padding = (int) (15 * context.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setTextSize(16);
        row.setTextColor(0xff333333);
        row.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        // Uses an empty anonymous subclass because RecyclerView.ViewHolder is abstract and the row
        // needs no fields of its own.
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(JsonUtil.optString(items.get(position), "tt"));
    }
}
