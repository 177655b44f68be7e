/*
 * Displays a fragment's private-message conversations in a RecyclerView. It reads the fragment's
 * messages list of JSON objects and its hasMoreData flag directly, and keeps no copy of either, so
 * the fragment must call the notify methods after changing them. getItemCount always reserves one
 * extra slot, which getItemViewType turns into an empty-state view or a load-more footer. Taps are
 * handed back to the fragment: a row tap opens the chat, the swiped delete button removes the
 * conversation, and an avatar tap opens the user's home screen.
 */
package com.telvivia.eask.adapter;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telvivia.eask.R;
import com.telvivia.eask.activity.UserBbsHomeActivity;
import com.telvivia.eask.control.CircleImageView;
import com.telvivia.eask.msg.MsgPrivateFragment;
import com.telvivia.eask.util.AnalyticsHelper;
import com.telvivia.eask.util.JsonUtil;
import com.telvivia.eask.util.Logger;
import com.telvivia.eask.util.PregnancyDateUtils;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import org.json.JSONObject;

public class MsgHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Supplies the data, the chat and delete callbacks, the activity used for inflation and
     * navigation, and the lifecycle Glide loads are tied to.
     */
    private MsgPrivateFragment fragment;
    /**
     * View type codes; emptyType is -1 so it can never collide with the item or footer codes.
     */
    private int itemType = 0;
    private int footerType = 1;
    private int emptyType = -1;
    /**
     * Each LoadMoreViewHolder overwrites this, so it holds the animation of the most recently
     * created footer.
     */
    AnimationDrawable loadAnimation;

    public MsgHistoryAdapter(MsgPrivateFragment msgPrivateFragment) {
        super();
        this.fragment = msgPrivateFragment;
    }

    @Override
    public int getItemCount() {
        // the last item is always the footer (or the empty view when there are no messages)
        return fragment.messages.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The empty check runs first because with zero messages the single slot is both position 0
        // and the last position; with 5 messages, positions 0 to 4 are rows and 5 is the footer.
        if (fragment.messages.size() == 0) {
            return emptyType;
        } else if (position == getItemCount() - 1) {
            return footerType;
        } else {
            return itemType;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Any type other than item or empty falls through to the footer layout.
        if (viewType == itemType) {
            View view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.item_pm_history_one, viewGroup, false);
            viewHolder = new MsgHistoryViewHolder(view);
        } else if (viewType == emptyType) {
            View view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.item_wushuju, viewGroup, false);
            viewHolder = new EmptyViewHolder(view);
        } else {
            View view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.item_result_load_more, viewGroup, false);
            viewHolder = new LoadMoreViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Exact class comparison, so only these holder classes are matched and a subclass would be
        // bound as neither.
        if (viewHolder.getClass().equals(MsgHistoryViewHolder.class)) {
            final MsgHistoryViewHolder holder = (MsgHistoryViewHolder) viewHolder;
            // If the list has no entry at this position, it returns early and the recycled row
            // keeps its previous contents.
            if (position >= fragment.messages.size()) {
                return;
            }
            final JSONObject message = fragment.messages.get(position);
            int notReadCount = JsonUtil.optInt(message, "n");
            // The badge appears only for a positive count; zero or a negative value hides it with
            // GONE, so it takes no space.
            if (notReadCount > 0) {
                holder.countText.setVisibility(View.VISIBLE);
                // The count is turned into a String because TextView.setText(int) would treat the
                // number as a resource id.
                holder.countText.setText("" + notReadCount);
            } else {
                holder.countText.setVisibility(View.GONE);
            }

            String c = JsonUtil.optString(message, "c");
            holder.contentText.setText(c);

            final String nickName = JsonUtil.optString(message, "un");
            holder.nameText.setText(nickName);
            // These values are final so the click listeners below can capture the values for this
            // row.
            final int userId = JsonUtil.optInt(message, "ud");
            final String avatarUrl = JsonUtil.optString(message, "um");
            Logger.logDebug("MsgHistoryViewHolder",avatarUrl);
            // The load is tied to the fragment's lifecycle, and the default avatar drawable is
            // shown if it fails.
            Glide.with(fragment).load(avatarUrl).error(R.drawable.morentouxiang)
                    .into(holder.avatarImage);
            // Listeners are reassigned on every bind, so a recycled row never keeps the previous
            // conversation's user.
            holder.avatarImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openUserHome(userId, nickName, avatarUrl);
                }
            });

            holder.contentLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    holder.swipeMenuLayout.quickClose(); // 关闭侧滑按钮
                    // The position passed is the one captured at bind time, not re-read when the
                    // tap happens.
                    fragment.openPrivateChat(userId, avatarUrl, nickName,position);
                }
            });

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the fragment changes the list; the adapter just reports which user and
                    // position were chosen.
                    fragment.deleteHistory(userId, position);
                }
            });

            long ts = JsonUtil.optLong(message, "t");
            // The time is formatted relative to the clock at bind time and only changes when the
            // row is bound again.
            holder.timeText.setText(PregnancyDateUtils.formatMessageTime(ts, System.currentTimeMillis()));
        } else if (viewHolder.getClass().equals(LoadMoreViewHolder.class)) {
            final LoadMoreViewHolder holder = (LoadMoreViewHolder) viewHolder;
            // The footer content is shown only while the fragment reports more data and at least
            // 10 messages are loaded; with 7 messages, or once hasMoreData is false, the layout is
            // GONE.
            if (fragment.hasMoreData
                    &&fragment.messages.size()>=10
                    ) {
                holder.loadMoreLayout.setVisibility(View.VISIBLE);
                if (!fragment.hasMoreData) {
                    holder.loadMoreLayout.setVisibility(View.GONE);
                    holder.tipText.setText("没有更多了");
                    holder.loadImage.setVisibility(View.GONE);
                } else {
                    holder.loadMoreLayout.setVisibility(View.VISIBLE);
                    holder.tipText.setText("正在加载，请稍后...");
                    holder.loadImage.setVisibility(View.VISIBLE);
                }
            } else {
                holder.loadMoreLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Passes the user id, nickname and avatar as extras, then logs an analytics event.
     * overridePendingTransition comes after startActivity because it applies to the transition
     * that was just started.
     */
    private void openUserHome(int userId, final String nickName, final String avatarUrl) {
        Intent intent = new Intent(fragment.getActivity(), UserBbsHomeActivity.class);
        intent.putExtra("ud", userId);
        intent.putExtra("userNick", nickName);
        intent.putExtra("userImage", avatarUrl);
        fragment.getActivity().startActivity(intent);
        AnalyticsHelper.onEvent(fragment.getActivity(), "51");
        fragment.getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Views are looked up once per holder, so binding only sets values.
     */
    class MsgHistoryViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public EmojiconTextView contentText;
        public TextView countText;
        public TextView timeText;
        public CircleImageView avatarImage;
        public RelativeLayout contentLayout;
        public Button deleteButton;
        public SwipeMenuLayout swipeMenuLayout;

        public MsgHistoryViewHolder(View v) {
            super(v);
            nameText = (TextView) v.findViewById(R.id.tv_name);
            contentText = (EmojiconTextView) v.findViewById(R.id.tv_content);
            countText = (TextView) v.findViewById(R.id.tv_num);
            timeText = (TextView) v.findViewById(R.id.tv_time);
            avatarImage = (CircleImageView) v.findViewById(R.id.civ_image);
            deleteButton = (Button) v.findViewById(R.id.btnDelete);
            swipeMenuLayout = (SwipeMenuLayout) v.findViewById(R.id.swipeMenuLayout);
            contentLayout = (RelativeLayout) v.findViewById(R.id.rl_content);
        }
    }

    /**
     * The spinner animation starts in the constructor, so it runs from creation whatever the
     * footer's visibility.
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
            loadAnimation = (AnimationDrawable) loadImage.getBackground();
            loadAnimation.start();
        }
    }

    /**
     * The message is set once here because the empty view's text never depends on position or
     * data.
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View v) {
            super(v);
            TextView info = (TextView) v.findViewById(R.id.tv_info);
            info.setText("啊哦，还没有任何私信消息呢~");
        }
    }

}
