/*
 * Drives the list on the expert detail screen, where position 0 shows the expert's article, the
 * following rows show comments, and an optional footer shows a loading indicator. The adapter
 * keeps no list of its own: it reads the comment list, the paging flags, the expert info and the
 * input widgets straight from the owning ExpertDetailActivity, so that activity must update those
 * fields before it asks for a refresh. Taps on rows, avatars, images and reply buttons either fill
 * in the activity's comment box and keyboard state through showCommentInput, or launch the photo
 * browser or a user's home screen.
 */
package com.telvivia.eask.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telvivia.eask.R;
import com.telvivia.eask.activity.BeforeLoginActivity;
import com.telvivia.eask.activity.ExpertDetailActivity;
import com.telvivia.eask.activity.PhotoBrowserActivity;
import com.telvivia.eask.activity.UserBbsHomeActivity;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.control.CircleCropTransformation;
import com.telvivia.eask.control.CircleImageView;
import com.telvivia.eask.control.MutilineGridView;
import com.telvivia.eask.util.AnalyticsHelper;
import com.telvivia.eask.util.DensityUtil;
import com.telvivia.eask.util.JsonUtil;
import com.telvivia.eask.util.TouchAreaUtil;
import com.zzhoujay.richtext.RichText;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;

import org.json.JSONObject;

public class ExpertDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes returned by getItemViewType and compared in onCreateViewHolder; the article
     * code is 2 and the footer code is 1, so the numbers do not follow the order of the rows.
     */
    private int TYPE_COMMENT = 0;
    private int TYPE_ARTICLE = 2;
    private int TYPE_LOAD_MORE = 1;

    /**
     * Set after the first article bind; from then on the title, description and rich content are
     * not set again by this adapter instance, and only the counters and click handler are
     * refreshed.
     */
    private boolean articleBound = false;
    /**
     * Holds the footer animation started by the most recently created LoadMoreViewHolder; each new
     * footer holder replaces it.
     */
    AnimationDrawable loadingAnim;

    private ExpertDetailActivity activity;
    public ExpertDetailAdapter(ExpertDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // One extra row is added for the loading footer only while the activity reports more
        // pages; with 5 comments and hasMore set, the count is 6.
        if(activity.hasMore) {
            return activity.comments.size() + 1;
        } else {
            return activity.comments.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the article, even when the footer would also qualify, because this
        // check comes first.
        if(position == 0) {
            return TYPE_ARTICLE;
        } else if(activity.hasMore && position == (this.getItemCount() - 1)) {
            return TYPE_LOAD_MORE;
        } else {
            return TYPE_COMMENT;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        View view;

        // Anything that is neither the article nor a comment type falls through to the footer
        // layout.
        if(viewType == TYPE_ARTICLE) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_expert_detail_article, parent, false);
            vh = new ArticleViewHolder(view);
        } else if(viewType == TYPE_COMMENT) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_bbs_detail_comment, parent, false);
            vh = new CommentViewHolder(view);
        } else {
            view = LayoutInflater.from(activity).inflate(R.layout.item_result_load_more, parent, false);
            vh = new LoadMoreViewHolder(view);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every bind error is caught and printed, so bad data can leave a row only partly filled
        // instead of crashing the list.
        try {
            // Holders are matched by exact class, not by view type, so a subclass of any holder
            // would match no branch and stay unbound.
            if (holder.getClass().equals(ArticleViewHolder.class)) {
                // The article is read from index 0 of the comment list itself; this guard skips
                // binding while that list is still empty.
                if (position < activity.comments.size()) {
                    ArticleViewHolder vh = (ArticleViewHolder) holder;
                    JSONObject article = activity.comments.get(position);

                    if (!articleBound) {
                        String title = JsonUtil.optString(article, "t");
                        vh.titleText.setText(title);

                        String desc = JsonUtil.optString(article, "e");
                        vh.descText.setText(desc);

                        // RichText renders the "c" field as formatted content into the
                        // emoji-capable text view.
                        RichText.from(JsonUtil.optString(article, "c"))
                                .into(vh.contentText);

                        // Tapping the article body or the whole article row clears any reply
                        // target and resets the input box to a top-level reply, because -1 means
                        // no floor.
                        vh.contentText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                activity.replyTo = null;
                                showCommentInput(-1, 0, false);
                            }
                        });
                    }

                    int viewCount = JsonUtil.optInt(article, "vn");
                    vh.viewCountText.setText("" + viewCount);

                    int commentCount = JsonUtil.optInt(article, "cn");
                    vh.commentCountText.setText("" + commentCount);

                    // hasData decides whether the no-comments image shows; it does not depend on
                    // the size of the comment list.
                    if (activity.hasData) {
                        vh.noCommentImage.setVisibility(View.GONE);
                    } else {
                        vh.noCommentImage.setVisibility(View.VISIBLE);
                    }

                    vh.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.replyTo = null;
                            showCommentInput(-1, 0, false);
                        }
                    });

                    articleBound = true;
                }
            } else if (holder.getClass().equals(CommentViewHolder.class)) {
                final CommentViewHolder vh = (CommentViewHolder) holder;
                final JSONObject comment = activity.comments.get(position);

                final int userId = JsonUtil.optInt(comment, "ud");
                final String nick = JsonUtil.optString(comment, "un");

                // Show the owner badge when the commenter is the expert
                if(activity.expertInfo != null) {
                    // The badge shows only when the expert's "ud" equals the commenter's "ud"; if
                    // expertInfo is not loaded yet, every badge is hidden.
                    if (JsonUtil.optInt(activity.expertInfo, "ud") == userId) {
                        vh.ownerBadge.setVisibility(View.VISIBLE);
                    } else {
                        vh.ownerBadge.setVisibility(View.GONE);
                    }
                } else {
                    vh.ownerBadge.setVisibility(View.GONE);
                }

                vh.nickText.setText(nick);

                final int userType = JsonUtil.optInt(comment, "ut");
                final String area = JsonUtil.optString(comment, "us");
                String time = JsonUtil.optString(comment, "t");
                final String avatarUrl = JsonUtil.optString(comment, "ui");

                // Users of type 2 get a red nickname and a time line without their area; every
                // other type gets grey text with the area in front of the time.
                if (userType == 2) {
                    vh.nickText.setTextColor(activity.getResources().getColor(R.color.red));
                    vh.timeText.setText("发布于" + time);
                } else {
                    vh.nickText.setTextColor(activity.getResources().getColor(R.color.black9e));

                    vh.timeText.setText(area + ", 发布于" + time);
                }

                vh.nickText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUserHome(userId, nick, avatarUrl);
                    }
                });

                // Avatars are cropped to a circle, and a default head image is used if the URL
                // fails to load.
                Glide.with(activity)
                        .load(avatarUrl)
                        .error(R.drawable.morentouxiang)
                        .transform(new CircleCropTransformation(activity))
                        .into(vh.avatar);

                vh.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUserHome(userId, nick, avatarUrl);
                    }
                });

                final String content = JsonUtil.optString(comment, "c");
                final int floor = JsonUtil.optInt(comment, "f");
                // The floor number is shown with a suffix, for example floor 7 becomes "7楼".
                vh.floorText.setText(floor + "楼");

                final int replyId = JsonUtil.optInt(comment, "i");
                vh.contentText.setText(content);
                // Empty content hides the text view, so a comment that has only an image takes no
                // blank space.
                if (content.isEmpty()) {
                    vh.contentText.setVisibility(View.GONE);
                } else {
                    vh.contentText.setVisibility(View.VISIBLE);
                }

                // Tapping the row and tapping the reply button both set this comment as the reply
                // target. Only the button passes true, which is what sends logged-out users to the
                // login screen.
                vh.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.replyTo = comment;
                        showCommentInput(replyId, floor, false);
                    }
                });

                vh.replyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.replyTo = comment;
                        showCommentInput(replyId, floor, true);
                    }
                });

                //拿到评论的图片
                final String imageUrl = JsonUtil.optString(comment, "img");
                // An image-less comment hides the image view. Its old click listener stays on the
                // recycled view, but the view is not shown.
                if (imageUrl.isEmpty()) {
                    vh.image.setVisibility(View.GONE);
                } else {
                    vh.image.setVisibility(View.VISIBLE);
                    Glide.with(activity)
                            .load(imageUrl)
                            .error(R.drawable.default_img)
                            .into(vh.image);

                    vh.image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The photo browser gets a one-item list opened at index 0, together
                            // with this view's on-screen position for the opening animation.
                            openImageBrowser(0, new ArrayList<String>() {
                                {
                                    add(imageUrl);
                                }
                            }, vh.image);
                        }
                    });
                }

                // "tc" is the comment being replied to; without it the quoted block is hidden.
                JSONObject replyComment = JsonUtil.optJSONObject(comment, "tc");
                if(replyComment == null) {
                    vh.quoteLayout.setVisibility(View.GONE);
                } else {
                    vh.quoteLayout.setVisibility(View.VISIBLE);

                    final int status = JsonUtil.optInt(replyComment, "s");
                    String originalNick = JsonUtil.optString(replyComment, "un");
                    // A quoted comment with status 1 shows only its author and a fixed placeholder
                    // text, with the floor blanked and the image hidden.
                    if (status == 1) {
                        vh.quoteNick.setText(originalNick);
                        vh.quoteContent.setText("该评论已被删除");
                        vh.quoteFloor.setText("");
                        vh.quoteImage.setVisibility(View.GONE);
                    } else {
                        String originalContent = JsonUtil.optString(replyComment, "c");
                        int originalFloor = JsonUtil.optInt(replyComment, "f");

                        final String originalImgUrl = JsonUtil.optString(replyComment, "img");

                        vh.quoteNick.setText(originalNick);
                        vh.quoteContent.setText(originalContent);
                        vh.quoteFloor.setText(originalFloor + "楼");

                        if (originalImgUrl.isEmpty()) {
                            vh.quoteImage.setVisibility(View.GONE);
                        } else {
                            vh.quoteImage.setVisibility(View.VISIBLE);
                            Glide.with(activity)
                                    .load(originalImgUrl)
                                    .into(vh.quoteImage);

                            vh.quoteImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openImageBrowser(0, new ArrayList<String>() {{
                                        add(originalImgUrl);
                                    }}, vh.quoteImage);
                                }
                            });
                        }
                    }
                }
            } else if (holder.getClass().equals(LoadMoreViewHolder.class)) {
                final LoadMoreViewHolder vh = (LoadMoreViewHolder) holder;

                // With fewer than 10 comments the footer stays hidden even if hasMore is set. For
                // example, 8 comments plus hasMore still give a footer row, but it is invisible.
                if (activity.comments.size() < 10) {
                    vh.loadMoreLayout.setVisibility(View.GONE);
                } else {
                    vh.loadMoreLayout.setVisibility(View.VISIBLE);
                    if(activity.hasMore) {
                        vh.loadMoreLayout.setVisibility(View.VISIBLE);
                        vh.loadMoreText.setText("正在加载，请稍后...");
                        vh.loadMoreIcon.setVisibility(View.VISIBLE);
                    } else {
                        vh.loadMoreLayout.setVisibility(View.GONE);
                        vh.loadMoreText.setText("没有更多了");
                        vh.loadMoreIcon.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在评论区，如果继续回复某个评论发对应的内容
     */
    private void showCommentInput(int replyId, int floor, boolean isDefault) {
        // An empty session token is treated as logged out: the hint and tag are still set, but
        // only the reply button opens the login screen.
        if (UserSession.token.isEmpty()) {
            if (replyId != -1) {
                // Floor 3 gives the hint "回复3楼" and tags the input box with that comment's id.
                String reply = "回复" + floor + "楼";
                activity.et_input.setHint(reply);
                activity.et_input.setTag(replyId);
            } else {
                activity.et_input.setHint("回复楼主");
                activity.et_input.setTag(null);
            }

            if (isDefault) {
                Intent newintent = new Intent(activity, BeforeLoginActivity.class);
                newintent.putExtra("isDefault", false);
                activity.startActivity(newintent);
                AnalyticsHelper.onEvent(activity, "113");
            }
        } else {
            if (replyId != -1) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // hideSoftInputFromWindow returns true when the keyboard was open, so a second tap
                // closes it instead of retargeting the reply; only when the keyboard was already
                // closed are the hint and tag set and the keyboard opened.
                if (imm.hideSoftInputFromWindow(activity.et_input.getWindowToken(), 0)) {
                    activity.hideKeyboard();
                } else {
                    String reply = "回复" + floor + "楼";

                    activity.et_input.setHint(reply);
                    activity.et_input.setTag(replyId);

                    activity.et_input.requestFocus();

                    // The emoji toggle is reset to its default icon with a null tag, and the emoji
                    // panel is hidden, so the text keyboard and the emoji panel never show at the
                    // same time.
                    activity.iv_cmt_emoji.setTag(null);
                    activity.iv_cmt_emoji.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_cmt_emoji));
                    activity.ll_emoji_area.setVisibility(View.GONE);

                    imm.showSoftInput(activity.et_input, InputMethodManager.SHOW_FORCED);
                }
            } else {
                // A top-level reply clears the tag so that no comment id is attached, and
                // dismisses the keyboard.
                activity.et_input.setHint("回复楼主");
                activity.et_input.setTag(null);

                activity.hideKeyboard();
            }
        }
    }

    /**
     * Launches the photo browser with the URLs, a starting index and, for each image, an int array
     * of [screen x, screen y, width, height]. Only the one view passed in is measured, so the
     * lists line up only for single-image calls like the ones in this adapter.
     */
    private void openImageBrowser(int index, ArrayList<String> imageUrls, ImageView imageView) {
        Intent intent = new Intent(activity, PhotoBrowserActivity.class);
        intent.putExtra("EXTRA_IMAGE_INDEX", index);
        intent.putExtra("EXTRA_IMAGE_URLS", imageUrls);

        ArrayList<int[]> imgLoc = new ArrayList<>();
        int[] imgInfo = new int[4];
        int[] location = new int[2];
        imageView.getLocationOnScreen(location);
        imgInfo[0] = location[0];
        imgInfo[1] = location[1];
        imgInfo[2] = imageView.getWidth();
        imgInfo[3] = imageView.getHeight();
        imgLoc.add(imgInfo);

        intent.putExtra("EXTRA_IMAGE_LOCATIONS", imgLoc);
        activity.startActivity(intent);

        // Zero animation ids turn off the default window transition, leaving the browser's own
        // zoom from the recorded location.
        activity.overridePendingTransition(0, 0);

        AnalyticsHelper.onEvent(activity, "76");
    }

    private void openUserHome(int userId, String nick, String imgUrl) {
        // Passes the user id, nickname and avatar URL, then slides the new screen in from the
        // right and closes any open keyboard.
        Intent intent = new Intent(activity, UserBbsHomeActivity.class);
        intent.putExtra("ud", userId);
        intent.putExtra("userNick", nick);
        intent.putExtra("userImage", imgUrl);

        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        activity.hideKeyboard();
    }

    /**
     * Holds the views of the article header row; rootView is the whole item, used as the tap
     * target.
     */
    class ArticleViewHolder extends RecyclerView.ViewHolder {
        public TextView viewCountText;
        public TextView commentCountText;
        public EmojiconTextView titleText;
        public TextView descText;
        public ImageView noCommentImage;
        public EmojiconTextView contentText;
        public View rootView;

        public ArticleViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;

            descText = (TextView) rootView.findViewById(R.id.tv_desc);
            titleText = (EmojiconTextView) rootView.findViewById(R.id.tv_title);
            viewCountText = (TextView) rootView.findViewById(R.id.tv_view_count);
            commentCountText = (TextView) rootView.findViewById(R.id.tv_comment_count);
            noCommentImage = (ImageView) rootView.findViewById(R.id.tv_nocomment);
            contentText = (EmojiconTextView) rootView.findViewById(R.id.tv_content);
        }
    }

    /**
     * Holds one comment row's views, including the quoted-comment block and the owner badge. The
     * constructor widens the avatar's touch area by 15dp on every side so the small circle is
     * easier to tap.
     */
    class CommentViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView avatar;
        public TextView contentText;

        public TextView nickText;
        public TextView timeText;
        public TextView floorText;
        public View splitView;
        public ImageView image;
        public TextView replyButton;
        public MutilineGridView imageGrid;
        public LinearLayout quoteLayout;
        public TextView quoteNick;
        public TextView quoteFloor;
        public TextView quoteContent;
        public ImageView quoteImage;

        public TextView ownerBadge;

        public View rootView;

        public CommentViewHolder(View itemView) {
            super(itemView);

            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
            nickText = (TextView) itemView.findViewById(R.id.tv_nick);
            floorText = (TextView) itemView.findViewById(R.id.tv_floor);
            splitView = itemView.findViewById(R.id.view_split);
            imageGrid = (MutilineGridView) itemView.findViewById(R.id.id_gridView);
            avatar = (CircleImageView) itemView.findViewById(R.id.civ_image);

            quoteLayout = (LinearLayout) itemView.findViewById(R.id.ll_comment);
            quoteNick = (TextView) itemView.findViewById(R.id.tv_ori_nick);
            quoteFloor = (TextView) itemView.findViewById(R.id.tv_ori_floor);
            quoteContent = (TextView) itemView.findViewById(R.id.tv_ori_content);
            quoteImage = (ImageView) itemView.findViewById(R.id.iv_ori_img);

            image = (ImageView) itemView.findViewById(R.id.iv_img);

            ownerBadge = (TextView) itemView.findViewById(R.id.tv_louzhu);

            replyButton = (TextView) itemView.findViewById(R.id.tv_reply);

            rootView = itemView;

            int expandLeft = DensityUtil.dp2px(activity.getApplicationContext(), 15f);
            int expandTop = DensityUtil.dp2px(activity.getApplicationContext(), 15f);
            int expandRight = DensityUtil.dp2px(activity.getApplicationContext(), 15f);
            int expandBottom = DensityUtil.dp2px(activity.getApplicationContext(), 15f);
            TouchAreaUtil.setExpandedTouchArea(avatar, expandLeft, expandTop, expandRight, expandBottom);
        }
    }

    /**
     * Footer holder; it starts the spinner animation as soon as it is created, whether or not the
     * footer ends up visible.
     */
    class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        TextView loadMoreText;
        ImageView loadMoreIcon;

        LinearLayout loadMoreLayout;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);

            loadMoreLayout = (LinearLayout) itemView.findViewById(R.id.result_load_more_main);
            loadMoreText = (TextView) itemView.findViewById(R.id.result_load_more_tip);
            loadMoreIcon = (ImageView) itemView.findViewById(R.id.result_load_iv);

            loadMoreIcon.setBackgroundResource(R.drawable.load_cycler);
            loadingAnim = (AnimationDrawable) loadMoreIcon.getBackground();
            loadingAnim.start();
        }
    }
}
