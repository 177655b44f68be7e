/*
 * Feeds a RecyclerView from the message list that a MsgBbsFragment keeps in its messages field,
 * reading that list live rather than holding a copy. The list always has one extra row at the end:
 * a load-more footer, or, when there are no messages, a single empty-state row. getItemViewType
 * sorts rows into normal, forbid, footer and empty types. onCreateViewHolder inflates a layout for
 * each type, and onBindViewHolder chooses the binding by the holder's exact class. Taps on names,
 * avatars, images and rows open the thread detail screen or the poster's home screen, with a slide
 * transition and an analytics event. The footer's appearance also depends on the fragment's
 * hasMoreData flag.
 */
package com.telvivia.eask.adapter;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telvivia.eask.R;
import com.telvivia.eask.activity.MsgDetailActivity;
import com.telvivia.eask.activity.UserBbsHomeActivity;
import com.telvivia.eask.control.CircleCropTransformation;
import com.telvivia.eask.control.CircleImageView;
import com.telvivia.eask.control.MutilineGridView;
import com.telvivia.eask.msg.MsgBbsFragment;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.util.AnalyticsHelper;
import com.telvivia.eask.util.DensityUtil;
import com.telvivia.eask.util.JsonUtil;
import com.telvivia.eask.util.TouchAreaUtil;
import com.telvivia.eask.util.ToastUtil;

import org.json.JSONObject;

public class MsgBbsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Supplies messages, hasMoreData, the activity used for inflating and navigation, and the
     * resources used for colours.
     */
    private MsgBbsFragment fragment;

    /**
     * View-type ids returned by getItemViewType and compared in onCreateViewHolder; any value
     * other than message, forbid or empty gets the footer layout.
     */
    private int messageType = 0;
    private int forbidType = 2;
    private int loadMoreType = 1;
    private int emptyType = -1;
    /**
     * Refers to the spinner animation of the most recently created footer holder.
     */
    AnimationDrawable loadingAnimation;

    public MsgBbsAdapter(MsgBbsFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        // The +1 is the footer or empty row: 5 messages give 6 rows with the footer at position 5,
        // and no messages give a single row.
        return fragment.messages.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Checked first because with no messages the only row is position 0, which also equals
        // getItemCount() - 1 and would otherwise be typed as the footer.
        if(fragment.messages.size() == 0){
            return emptyType;
        }

        if(position == this.getItemCount()-1){
            return loadMoreType;
        }

        JSONObject message = fragment.messages.get(position);
        int type = JsonUtil.optInt(message,"t");
        // Messages whose "t" value is 2, 3 or 4 use the reduced forbid layout; every other value
        // uses the full message layout.
        if(type == 2||type == 3 || type == 4){
            return forbidType;
        }

        return messageType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if(viewType == messageType) {
            View view = LayoutInflater.from(fragment.getActivity())
                    .inflate(R.layout.item_bbs_msg_one, parent, false);
            holder = new MsgViewHolder(view);
        }else if(viewType == forbidType){
            View view = LayoutInflater.from(fragment.getActivity())
                    .inflate(R.layout.item_bbs_msg_forbid_one, parent, false);
            holder = new ForbidViewHolder(view);
        }else if(viewType == emptyType){
            View view = LayoutInflater.from(fragment.getActivity())
                    .inflate(R.layout.item_wushuju, parent, false);
            holder = new EmptyViewHolder(view);
        }else{
            View view = LayoutInflater.from(fragment.getActivity())
                    .inflate(R.layout.item_result_load_more, parent, false);
            holder = new LoadMoreViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's exact class. EmptyViewHolder needs no branch because its text
        // is set when it is created.
        if (holder.getClass().equals(MsgViewHolder.class)) {
            //绑定
            MsgViewHolder content_holder = (MsgViewHolder)holder;

            JSONObject message = fragment.messages.get(position);

            // Final locals so the click listeners below capture this row's values rather than
            // reading the list again at click time.
            final int userId = JsonUtil.optInt(message,"ud");
            final int threadId = JsonUtil.optInt(message,"p");
            final int floor = JsonUtil.optInt(message,"f");
            final String nick = JsonUtil.optString(message,"cn");
            final String imageUrl = JsonUtil.optString(message,"ui");
            content_holder.nickText.setText(nick);
            content_holder.nickText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openUserHome(userId, nick, imageUrl);
                }
            });

            // Loads the poster's avatar cropped to a circle and falls back to the default head
            // image if loading fails.
            Glide.with(fragment.getActivity()).load(imageUrl)
                    .error(R.drawable.morentouxiang)
                    .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleCropTransformation(fragment.getActivity())})
                    .into(content_holder.avatar);
            content_holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUserHome(userId, nick, imageUrl);
                }
            });

            final String time = JsonUtil.optString(message,"ct");
            content_holder.timeText.setText(time);
            String ctnt = JsonUtil.optString(message,"cc");

            final int itemType = JsonUtil.optInt(message,"i");
            content_holder.contentText.setText(ctnt);


            String contentImageUrl = JsonUtil.optString(message, "ci");
            // Visibility is set on every bind because holders are recycled and may still show the
            // previous row's image.
            if(contentImageUrl.isEmpty()){
                content_holder.image.setVisibility(View.GONE);
            }else {
                content_holder.image.setVisibility(View.VISIBLE);
                Glide.with(fragment.getActivity())
                        .load(contentImageUrl)
                        .into(content_holder.image);
                content_holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openThread(threadId, floor, false);
                    }
                });
            }

            int msgType = JsonUtil.optInt(message, "t");
            // Type-1 messages label the original with the signed-in user's nick from UserSession;
            // all other types get a title label.
            if(msgType == 1){
                content_holder.oriNickText.setText(UserSession.nick+":");
            }else{
                content_holder.oriNickText.setText("标题:");
            }

            String orContent = JsonUtil.optString(message, "c");
            int state = JsonUtil.optInt(message, "s");
            // State 1 uses the black666 colour and, for any type other than 1, replaces the
            // original text with a blocked notice; all other states use black9e.
            if(state == 1){
                if(msgType != 1){
                    orContent = "该帖子已被屏蔽";
                }
                content_holder.oriContentText.setTextColor(fragment.getResources().getColor(R.color.black666));
            }else{
                content_holder.oriContentText.setTextColor(fragment.getResources().getColor(R.color.black9e));
            }
            content_holder.oriContentText.setText(orContent);

            // Reset to hidden first so a recycled holder never keeps an earlier row's original
            // image; only state 0 with a non-empty "mi" URL shows it again.
            content_holder.oriImage.setVisibility(View.GONE);
            if(state == 0) {
                String origImageUrl = JsonUtil.optString(message, "mi");
                if(origImageUrl.isEmpty()){
                    content_holder.oriImage.setVisibility(View.GONE);
                }else {
                    content_holder.oriImage.setVisibility(View.VISIBLE);
                    Glide.with(fragment.getActivity()).load(origImageUrl)
                            .into(content_holder.oriImage);
                    content_holder.oriImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openThread(threadId, floor, false);
                        }
                    });
                }

                content_holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openThread(threadId, floor, false);
                    }
                });
            }else if(msgType == 1) {
                content_holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openThread(threadId, floor, true);
                    }
                });
            } else {
                // Clears any row listener left by a previous binding of this recycled holder, so
                // such rows do nothing when tapped.
                content_holder.itemView.setOnClickListener(null);
            }


            // The last message hides its divider because the footer row follows it.
            if(position == fragment.messages.size() - 1){
                content_holder.splitView.setVisibility(View.GONE);
            }else{
                content_holder.splitView.setVisibility(View.VISIBLE);
            }
        }else if (holder.getClass().equals(ForbidViewHolder.class)) {
            //绑定
            ForbidViewHolder content_holder = (ForbidViewHolder)holder;

            // Forbid rows show only the time, the "cc" content and the "c" original text, with no
            // avatar, images or click handling.
            JSONObject message = fragment.messages.get(position);

            String time = JsonUtil.optString(message, "ct");
            content_holder.timeText.setText(time);
            int itemType = JsonUtil.optInt(message, "t");

            String ctnt = JsonUtil.optString(message, "cc");
            content_holder.contentText.setText(ctnt);

            if(position == fragment.messages.size() - 1){
                content_holder.splitView.setVisibility(View.GONE);
            }else{
                content_holder.splitView.setVisibility(View.VISIBLE);
            }

            content_holder.oriContentText.setText(JsonUtil.optString(message, "c"));
        }else if(holder.getClass().equals(LoadMoreViewHolder.class)){
            // For example, 9 messages with more data still available leave the footer hidden,
            // while 10 or more show the loading tip and the spinning icon.
            LoadMoreViewHolder loadMoreViewHolder = (LoadMoreViewHolder)holder;
            // the footer is only shown while more data exists and at least 10 messages are loaded
            if(fragment.hasMoreData && fragment.messages.size() >= 10){
                loadMoreViewHolder.loadMoreLayout.setVisibility(View.VISIBLE);
                if(!fragment.hasMoreData){
                    loadMoreViewHolder.loadMoreLayout.setVisibility(View.GONE);
                    loadMoreViewHolder.tipText.setText("没有更多了");
                    loadMoreViewHolder.loadIcon.setVisibility(View.GONE);
                }else{
                    loadMoreViewHolder.loadMoreLayout.setVisibility(View.VISIBLE);
                    loadMoreViewHolder.tipText.setText("正在加载，请稍后...");
                    loadMoreViewHolder.loadIcon.setVisibility(View.VISIBLE);
                }
            }else{
                loadMoreViewHolder.loadMoreLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * With hidded true only a toast appears, with no analytics event and no navigation. Otherwise
     * the thread id and floor go to MsgDetailActivity as the "threadId" and "floor" extras.
     */
    private void openThread(int threadId, int floor, boolean hidded){
        if(hidded){
            ToastUtil.showToast("原帖已经被删除");
            return;
        }

        AnalyticsHelper.onEvent(fragment.getActivity(), "49");
        Intent intent = new Intent(fragment.getActivity(), MsgDetailActivity.class);
        intent.putExtra("threadId",threadId);
        intent.putExtra("floor", floor);
        fragment.getActivity().startActivity(intent);
        // Called right after startActivity so the right-to-left slide replaces the default
        // transition for this launch.
        fragment.getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
    }

    /**
     * Passes the poster's id, nick and avatar URL as the "ud", "userNick" and "userImage" extras.
     * Unlike openThread, this logs its analytics event after starting the activity.
     */
    private void openUserHome(int userId, String userNick,String avatarUrl){
        Intent intent = new Intent(fragment.getActivity(),UserBbsHomeActivity.class);
        intent.putExtra("ud", userId);
        intent.putExtra("userNick", userNick);
        intent.putExtra("userImage", avatarUrl);
        fragment.getActivity().startActivity(intent);
        AnalyticsHelper.onEvent(fragment.getActivity(), "51");
        fragment.getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
    }

    /**
     * Looks up each child view once, when the holder is created, so binding only has to set values
     * and listeners.
     */
    class MsgViewHolder extends RecyclerView.ViewHolder {
        public TextView timeText;
        public TextView contentText;
        public TextView oriNickText;
        public TextView oriContentText;
        public TextView nickText;
        public View splitView;
        public MutilineGridView imageGrid;
        public CircleImageView avatar;
        public LinearLayout commentLayout;
        public ImageView oriImage;
        public ImageView image;
        public View itemView;

        public MsgViewHolder(View itemView) {
            super(itemView);

            this.timeText = (TextView)itemView.findViewById(R.id.tv_time);
            this.contentText = (TextView)itemView.findViewById(R.id.tv_content);
            this.nickText = (TextView)itemView.findViewById(R.id.tv_nick);
            this.splitView = itemView.findViewById(R.id.view_split);
            this.imageGrid = (MutilineGridView)itemView.findViewById(R.id.id_gridView);
            this.avatar = (CircleImageView)itemView.findViewById(R.id.civ_image);
            this.commentLayout = (LinearLayout)itemView.findViewById(R.id.ll_comment);
            this.oriNickText = (TextView)itemView.findViewById(R.id.tv_ori_nick);
            this.oriContentText = (TextView)itemView.findViewById(R.id.tv_ori_content);
            this.oriImage = (ImageView)itemView.findViewById(R.id.iv_ori_img);
            this.image = (ImageView)itemView.findViewById(R.id.iv_img);
            this.itemView = itemView;

            // Gives the avatar a 15dp margin, converted to pixels, on all four sides through
            // TouchAreaUtil.setExpandedTouchArea.
            int padding = DensityUtil.dpToPx(fragment.getActivity(),15.0F);
            TouchAreaUtil.setExpandedTouchArea(avatar, padding, padding, padding, padding);
        }

    }

    class ForbidViewHolder extends RecyclerView.ViewHolder {
        public TextView timeText;
        public TextView contentText;
        public TextView oriContentText;
        public View splitView;

        public ForbidViewHolder(View itemView) {
            super(itemView);

            this.timeText = (TextView)itemView.findViewById(R.id.tv_time);
            this.contentText = (TextView)itemView.findViewById(R.id.tv_content);
            this.oriContentText = (TextView)itemView.findViewById(R.id.tv_ori_content);
            this.splitView = itemView.findViewById(R.id.view_split);
        }

    }

    class LoadMoreViewHolder extends RecyclerView.ViewHolder{
        LinearLayout loadMoreLayout;
        ImageView loadIcon;
        TextView tipText;
        public LoadMoreViewHolder(View itemView) {
            super(itemView);

            this.loadMoreLayout = (LinearLayout)itemView.findViewById(R.id.result_load_more_main);
            this.tipText = (TextView)itemView.findViewById(R.id.result_load_more_tip);
            this.loadIcon = (ImageView)itemView.findViewById(R.id.result_load_iv);
            // The animated drawable is set as the icon background and started once per holder
            // here, not on each bind; binding only toggles visibility and text.
            loadIcon.setBackgroundResource(R.drawable.load_cycler);
            // Overwrites the adapter-level field, so it refers only to the newest footer holder's
            // animation.
            loadingAnimation = (AnimationDrawable)loadIcon.getBackground();
            loadingAnimation.start();
        }
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder{

        public EmptyViewHolder(View itemView) {
            super(itemView);

            // The empty-state text is fixed here at creation, which is why onBindViewHolder has no
            // branch for this holder.
            TextView tv = (TextView)itemView.findViewById(R.id.tv_info);
            tv.setText("啊哦，还没有任何消息呢\n多发帖子和大家互动起来吧");
        }
    }
}
