/*
 * Shows a ScoreHistoryActivity's score records, one row per JSON object in its scores list, with
 * one layout and no footer. The overridden create and bind callbacks pass straight to
 * createScoreViewHolder and bindScoreViewHolder, which inflate the row and fill in its name,
 * signed score and date.
 */
package com.telvivia.eask.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvivia.eask.R;
import com.telvivia.eask.activity.ScoreHistoryActivity;
import com.telvivia.eask.util.JsonUtil;
import com.telvivia.eask.util.PregnancyDateUtils;

import org.json.JSONObject;

/**
 * Declared with the raw Adapter type, so onBindViewHolder must cast; every holder comes from
 * createScoreViewHolder, so the cast holds.
 */
public class ScoreHistoryAdapter extends RecyclerView.Adapter {

    private ScoreHistoryActivity activity;
    private int itemType = 0;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createScoreViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        this.bindScoreViewHolder((ScoreHistoryViewHolder) viewHolder, position);
    }

    public ScoreHistoryAdapter(ScoreHistoryActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // The count follows the activity's list directly, so the activity must notify the adapter
        // after it changes the list.
        return activity.scores.size();
    }

    @Override
    public int getItemViewType(int position) {
        // There is only one view type, so every position uses the same layout.
        return itemType;
    }

    public ScoreHistoryViewHolder createScoreViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.item_jifen_history_one, parent, false);
        ScoreHistoryViewHolder scoreHistoryViewHolder = new ScoreHistoryViewHolder(v);
        return scoreHistoryViewHolder;
    }

    public void bindScoreViewHolder(ScoreHistoryViewHolder viewHolder, int position) {
        JSONObject jsonObject = activity.scores.get(position);
        String itemName = JsonUtil.optString(jsonObject, "n");
        int score = JsonUtil.optInt(jsonObject, "s");
        // Positive scores get a leading "+", negatives keep the "-" from int-to-string conversion,
        // and zero shows "0": 5 gives "+5", and -3 gives "-3".
        String displayScore = score + "";
        if (score > 0) {
            displayScore = "+" + score;
        }
        long millis = JsonUtil.optLong(jsonObject, "d");
        // The "d" value is read as epoch milliseconds and shown as a date only, such as
        // 2020-03-01.
        viewHolder.dateText.setText(PregnancyDateUtils.formatDate(millis, "yyyy-MM-dd"));
        viewHolder.nameText.setText(itemName);
        viewHolder.pointsText.setText(displayScore);
    }

    class ScoreHistoryViewHolder extends RecyclerView.ViewHolder {
        TextView pointsText;
        TextView dateText;
        TextView nameText;

        public ScoreHistoryViewHolder(View v) {
            super(v);
            pointsText = (TextView) v.findViewById(R.id.tv_history_jifen);
            dateText = (TextView) v.findViewById(R.id.tv_history_date);
            nameText = (TextView) v.findViewById(R.id.tv_history_name);
        }
    }

}
