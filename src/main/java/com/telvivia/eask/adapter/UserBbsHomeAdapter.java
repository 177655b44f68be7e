/*
 * Lists a user's posts from a UserBbsHomeActivity, reading its posts, hasMore and pageSize fields
 * each time. A load-more footer slot follows the posts only while hasMore is true. The adapter
 * also holds a Handler that advances viewPager one page per scrollInterval and wraps at the end.
 * Once a scrollMessage is sent, each tick posts the next, so the loop runs until those messages
 * are removed, and viewPager must be set before the first one arrives.
 */
package com.telvivia.eask.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvivia.eask.R;
import com.telvivia.eask.activity.UserBbsHomeActivity;
import com.telvivia.eask.control.HackyViewPager;
import com.telvivia.eask.threadlist.ThreadViewHolder;

public class UserBbsHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private int itemType = 0;
    private int footerType = 1;
    private int bannerType = 2;
    private UserBbsHomeActivity activity;
    /**
     * Overwritten by each footer holder, so it refers to the newest footer's animation.
     */
    AnimationDrawable loadAnimation;

    /**
     * Set from outside the adapter; the scroll handler reads it on every tick.
     */
    HackyViewPager viewPager;

    public UserBbsHomeAdapter(UserBbsHomeActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return activity.hasMore ? activity.posts.size() + 1 : activity.posts.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Mirrors getItemCount: the footer exists only while hasMore, and only at the last
        // position.
        return activity.hasMore && position == getItemCount() - 1 ? footerType : itemType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Every type other than the footer becomes a ThreadViewHolder.
        if (viewType == footerType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_result_load_more, viewGroup, false);
            viewHolder = new LoadMoreViewHolder(view);
        } else {
            viewHolder = ThreadViewHolder.inflate2(activity);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Posts are bound with bindWithoutUserClick because every row on this screen belongs to
        // the same user.
        if (viewHolder.getClass().equals(ThreadViewHolder.class)) {
            ((ThreadViewHolder) viewHolder).bindWithoutUserClick(activity.posts.get(position), position);
        } else if (viewHolder.getClass().equals(LoadMoreViewHolder.class)) {
            LoadMoreViewHolder loadMoreViewHolder = (LoadMoreViewHolder) viewHolder;
            // The footer collapses while fewer posts than a page are loaded; with a pageSize of
            // 20, 15 posts hide it, and 20 posts show the loading text and spinner, or the no-more
            // text once hasMore is false.
            if (activity.posts.size() < activity.pageSize ) {
                loadMoreViewHolder.loadMoreLayout.setVisibility(View.GONE);
            } else {
                loadMoreViewHolder.loadMoreLayout.setVisibility(View.VISIBLE);
                if (!activity.hasMore) {
                    loadMoreViewHolder.tipText.setText("没有更多了");
                    loadMoreViewHolder.loadImage.setVisibility(View.GONE);
                } else {
                    loadMoreViewHolder.tipText.setText("正在加载，请稍后...");
                    loadMoreViewHolder.loadImage.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        LinearLayout loadMoreLayout;
        TextView tipText;
        ImageView loadImage;

        /**
         * Starts the spinner animation on creation, whether or not the footer is visible.
         */
        public LoadMoreViewHolder(View v) {
            super(v);
            loadMoreLayout = (LinearLayout) v.findViewById(R.id.result_load_more_main);
            tipText = (TextView) v.findViewById(R.id.result_load_more_tip);
            loadImage = (ImageView) v.findViewById(R.id.result_load_iv);
            loadImage.setBackgroundResource(R.drawable.load_cycler);
            loadAnimation = (AnimationDrawable) loadImage.getBackground();
            loadAnimation.start();
        }
    }

    /**
     * Message code that identifies an auto-scroll tick; other codes are ignored.
     */
    final int scrollMessage = 111;
    /**
     * Delay between page advances, in milliseconds.
     */
    int scrollInterval = 5000;
    /**
     * The handler keeps its own page counter and does not read the pager's current item, so a
     * manual swipe does not change where the next tick goes.
     */
    int currentPage = 0;
    // advances the view pager one page per interval, wrapping around at the end
    Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case scrollMessage:
                    // The page count is read on every tick, so changes to the pager's adapter
                    // apply on the next step. With 3 pages the pages go 0, 1, 2, 0; with none
                    // it stays at 0.
                    int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
                    currentPage++;
                    if (currentPage >= count) {
                        currentPage = 0;
                    }
                    viewPager.setCurrentItem(currentPage);
                    // Each tick schedules the next, so one initial message starts an endless loop;
                    // removeMessages(scrollMessage) stops it.
                    sendEmptyMessageDelayed(scrollMessage, scrollInterval);
                    break;

                default:
                    break;
            }
        }
    };
}
