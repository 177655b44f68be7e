/*
 * Draws the thread detail screen straight from the activity's state. It reads comments, hasMore,
 * pageSize, commentsLoaded and threadDetail, and it writes quotedComment and the input views, so
 * changes show only after the adapter is notified. Row 0 is bound as the header from
 * comments.get(0), later rows as comments. Taps lead back into the activity: user and image taps
 * open other screens, the fav row calls toggleFavorite, the circle name calls openQuanZi, and row
 * taps set quotedComment before showCommentInput points the input at its target.
 */
package com.telvivia.eask.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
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
import com.telvivia.eask.activity.PhotoBrowserActivity;
import com.telvivia.eask.activity.ThreadDetailActivity;
import com.telvivia.eask.activity.UserBbsHomeActivity;
import com.telvivia.eask.control.CircleCropTransformation;
import com.telvivia.eask.control.CircleImageView;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.util.AnalyticsHelper;
import com.telvivia.eask.util.DensityUtil;
import com.telvivia.eask.util.JsonUtil;
import com.telvivia.eask.util.ToastUtil;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapter for the thread detail screen. Rows map onto activity.comments: index 0 is the thread
 * itself (activity.threadDetail) shown as the header, the rest are comments. One load-more row is
 * appended while activity.hasMore is set.
 */
public class ThreadDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These are instance ints, but they act as constants: getItemViewType returns them and
     * onCreateViewHolder compares against them.
     */
    private int TYPE_COMMENT = 0;
    private int TYPE_LOAD_MORE = 1;
    private int TYPE_THREAD = 2;

    private ThreadDetailActivity activity;

    public ThreadDetailAdapter(ThreadDetailActivity activity) {
        this.activity = activity;
    }

    /**
     * While hasMore is set, one extra row follows the last comment; for example, the thread plus
     * 20 comments, a list of 21, give 22 rows.
     */
    @Override
    public int getItemCount() {
        if (activity.hasMore) {
            return activity.comments.size() + 1;
        } else {
            return activity.comments.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is checked first, so with an empty list and hasMore set the only row gets the
        // header type, and onBindViewHolder then leaves it unbound.
        if (position == 0) {
            return TYPE_THREAD;
        } else if (activity.hasMore && position == getItemCount() - 1) {
            // The last row is the load-more row only while hasMore is set; otherwise it is an
            // ordinary comment.
            return TYPE_LOAD_MORE;
        } else {
            return TYPE_COMMENT;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Each type inflates its own layout into the matching holder; any type other than thread
        // or comment gets the load-more layout.
        if (viewType == TYPE_THREAD) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_bbs_detail_thread, parent, false);
            return new ThreadHeaderHolder(view);
        } else if (viewType == TYPE_COMMENT) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_bbs_detail_comment, parent, false);
            return new CommentViewHolder(view);
        } else {
            view = LayoutInflater.from(activity).inflate(R.layout.item_result_load_more, parent, false);
            return new LoadMoreViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any exception thrown while binding is printed and swallowed, and the row keeps whatever
        // it showed last.
        try {
            if (holder instanceof ThreadHeaderHolder) {
                // Guards the empty-list case, where row 0 exists only because of the load-more
                // row.
                if (position < activity.comments.size()) {
                    bindThread((ThreadHeaderHolder) holder, activity.comments.get(position));
                }
            } else if (holder instanceof CommentViewHolder) {
                // Comment rows index comments by position directly, since index 0 of the list is
                // the thread itself.
                bindComment((CommentViewHolder) holder, activity.comments.get(position));
            } else if (holder instanceof LoadMoreViewHolder) {
                LoadMoreViewHolder vh = (LoadMoreViewHolder) holder;
                // a first page shorter than a page has nothing more to show
                if (activity.comments.size() < activity.pageSize || !activity.hasMore) {
                    vh.loadMoreLayout.setVisibility(View.GONE);
                } else {
                    // A shown row always reads as loading; its spinner animation was already
                    // started when the holder was built.
                    vh.loadMoreLayout.setVisibility(View.VISIBLE);
                    vh.loadMoreText.setText("正在加载，请稍后...");
                    vh.loadMoreIcon.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the header from the thread object. Holders are recycled, so every view is reset on
     * each bind: visibility, colour and listeners are set on both branches, and imageLayout is
     * emptied before images are added.
     */
    private void bindThread(final ThreadHeaderHolder vh, JSONObject thread) {
        vh.titleText.setText(JsonUtil.optString(thread, "tt"));

        final int userId = JsonUtil.optInt(thread, "ud");
        final String nick = JsonUtil.optString(thread, "un");
        final String avatarUrl = JsonUtil.optString(thread, "ui");
        vh.nickText.setText(nick);
        // The nick is red when "ut" is 2 and grey otherwise; both branches set a colour so a
        // reused header never keeps the old one.
        if (JsonUtil.optInt(thread, "ut") == 2) {
            vh.nickText.setTextColor(activity.getResources().getColor(R.color.red));
        } else {
            vh.nickText.setTextColor(activity.getResources().getColor(R.color.black666));
        }
        vh.userStatusText.setText(JsonUtil.optString(thread, "us"));
        vh.pubTimeText.setText("发布于" + JsonUtil.optString(thread, "ct"));
        // The avatar goes through CircleCropTransformation to come out round, with a default
        // picture if loading fails.
        Glide.with(activity).load(avatarUrl).error(R.drawable.morentouxiang)
                .transform(new CircleCropTransformation(activity)).into(vh.avatar);
        // One listener serves both the avatar and the nick; the final locals it captures make it
        // open the user from this bind.
        View.OnClickListener userClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserHome(userId, nick, avatarUrl);
            }
        };
        vh.avatar.setOnClickListener(userClick);
        vh.nickText.setOnClickListener(userClick);

        final String circleName = JsonUtil.optString(thread, "fn");
        final int circleId = JsonUtil.optInt(thread, "fi");
        // An empty "fn" hides the circle name and clears its listener, so a reused header cannot
        // open an earlier thread's circle.
        if (circleName.isEmpty()) {
            vh.circleText.setVisibility(View.GONE);
            vh.circleText.setOnClickListener(null);
        } else {
            vh.circleText.setVisibility(View.VISIBLE);
            vh.circleText.setText(circleName);
            vh.circleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.openQuanZi(circleId, circleName);
                }
            });
        }

        vh.contentText.setText(JsonUtil.optString(thread, "c"));

        // images one under another, each as wide as the row; a tap opens the photo browser
        vh.imageLayout.removeAllViews();
        // A missing "imgs" array leaves imageUrls empty, which hides the image area below.
        JSONArray images = JsonUtil.optJSONArray(thread, "imgs");
        final ArrayList<String> imageUrls = new ArrayList<String>();
        if (images != null) {
            for (int i = 0; i < images.length(); i++) {
                imageUrls.add(images.optString(i));
            }
        }
        if (imageUrls.isEmpty()) {
            vh.imageLayout.setVisibility(View.GONE);
        } else {
            vh.imageLayout.setVisibility(View.VISIBLE);
            // Each image gets an 8dp top margin, converted to pixels once for the whole loop.
            int gap = DensityUtil.dpToPx(activity, 8.0F);
            for (int i = 0; i < imageUrls.size(); i++) {
                // index and imageView are final per-iteration copies, so each click opens the
                // browser at its own image.
                final int index = i;
                // Adjusted view bounds, with MATCH_PARENT width and WRAP_CONTENT height, let each
                // image span the row while its height follows its own aspect ratio.
                final ImageView imageView = new ImageView(activity);
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.topMargin = gap;
                vh.imageLayout.addView(imageView, params);
                Glide.with(activity).load(imageUrls.get(i)).placeholder(R.drawable.default_img)
                        .error(R.drawable.default_img).into(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // All of the thread's urls are passed, starting at this image, but the
                        // start geometry comes from the tapped view only.
                        openImageBrowser(index, imageUrls, imageView);
                    }
                });
            }
        }

        // The "" + turns the int into a String; setText with a bare int would be taken as a string
        // resource id.
        vh.viewCountText.setText("" + JsonUtil.optInt(thread, "vn"));
        vh.commentCountText.setText("" + JsonUtil.optInt(thread, "cn"));

        vh.favText.setText("" + JsonUtil.optInt(thread, "fav"));
        Drawable drawable;
        // An "if" of 0 gives the empty favourite icon and grey text; any other value gives the
        // filled icon and the faved colour.
        if (JsonUtil.optInt(thread, "if") == 0) {
            drawable = activity.getResources().getDrawable(R.drawable.shoucang_qian);
            vh.favText.setTextColor(activity.getResources().getColor(R.color.black666));
        } else {
            drawable = activity.getResources().getDrawable(R.drawable.shoucang_hou);
            vh.favText.setTextColor(activity.getResources().getColor(R.color.faved));
        }
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
        // its minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        vh.favText.setCompoundDrawables(drawable, null, null, null);
        vh.favLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.toggleFavorite();
            }
        });

        // noCommentText stays visible until the activity sets commentsLoaded.
        if (activity.commentsLoaded) {
            vh.noCommentText.setVisibility(View.GONE);
        } else {
            vh.noCommentText.setVisibility(View.VISIBLE);
        }

        // A header tap clears quotedComment and points the input at the poster; because isDefault
        // is false, a signed-out user only gets the hint and tag reset and is not sent to login.
        vh.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.quotedComment = null;
                showCommentInput(-1, 0, false);
            }
        });
    }

    /**
     * Fills one comment row, capturing the comment and its ids in final locals so the row's
     * listeners act on the comment of the latest bind.
     */
    private void bindComment(final CommentViewHolder vh, final JSONObject comment) {
        final int userId = JsonUtil.optInt(comment, "ud");
        final String nick = JsonUtil.optString(comment, "un");
        final String avatarUrl = JsonUtil.optString(comment, "ui");

        // the poster's own comments carry the 楼主 badge
        if (JsonUtil.optInt(activity.threadDetail, "ud") == userId) {
            vh.ownerBadge.setVisibility(View.VISIBLE);
        } else {
            vh.ownerBadge.setVisibility(View.GONE);
        }

        vh.nickText.setText(nick);
        // When "ut" is 2 the time shows alone; otherwise the "us" text leads it, so "us" A and "t"
        // T give "A, 发布于T".
        String area = JsonUtil.optString(comment, "us");
        String time = JsonUtil.optString(comment, "t");
        if (JsonUtil.optInt(comment, "ut") == 2) {
            vh.nickText.setTextColor(activity.getResources().getColor(R.color.red));
            vh.timeText.setText("发布于" + time);
        } else {
            vh.nickText.setTextColor(activity.getResources().getColor(R.color.black9e));
            vh.timeText.setText(area + ", 发布于" + time);
        }
        View.OnClickListener userClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserHome(userId, nick, avatarUrl);
            }
        };
        vh.nickText.setOnClickListener(userClick);
        vh.avatar.setOnClickListener(userClick);
        Glide.with(activity).load(avatarUrl).error(R.drawable.morentouxiang)
                .transform(new CircleCropTransformation(activity)).into(vh.avatar);

        // The floor number shows as, for example, "3楼" and, together with the "i" id, becomes the
        // reply target when the row is tapped.
        final int floor = JsonUtil.optInt(comment, "f");
        vh.floorText.setText(floor + "楼");
        final int replyId = JsonUtil.optInt(comment, "i");
        String content = JsonUtil.optString(comment, "c");
        vh.contentText.setText(content);
        // Empty content hides the text view instead of leaving a blank line.
        vh.contentText.setVisibility(content.isEmpty() ? View.GONE : View.VISIBLE);

        // A row tap and the reply button both quote this comment, but only the reply button passes
        // isDefault true. That sends a signed-out user to login, and for a thread not in status 1
        // it shows the status message.
        vh.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.quotedComment = comment;
                showCommentInput(replyId, floor, false);
            }
        });
        vh.replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.quotedComment = comment;
                showCommentInput(replyId, floor, true);
            }
        });

        final String imageUrl = JsonUtil.optString(comment, "img");
        // An empty "img" hides the picture and clears its listener, so a reused row cannot open an
        // earlier comment's image.
        if (imageUrl.isEmpty()) {
            vh.image.setVisibility(View.GONE);
            vh.image.setOnClickListener(null);
        } else {
            vh.image.setVisibility(View.VISIBLE);
            Glide.with(activity).load(imageUrl).placeholder(R.drawable.default_img).into(vh.image);
            vh.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A single-url list opens the browser at index 0.
                    ArrayList<String> urls = new ArrayList<String>();
                    urls.add(imageUrl);
                    openImageBrowser(0, urls, vh.image);
                }
            });
        }

        // "tc" is the comment this one answers
        JSONObject quoted = JsonUtil.optJSONObject(comment, "tc");
        // A missing "tc" object hides the quote block.
        if (quoted == null) {
            vh.quoteLayout.setVisibility(View.GONE);
        } else {
            vh.quoteLayout.setVisibility(View.VISIBLE);
            vh.quoteNick.setText(JsonUtil.optString(quoted, "un"));
            // An "s" of 1 shows the quoted comment as deleted and blanks its floor and image.
            if (JsonUtil.optInt(quoted, "s") == 1) {
                vh.quoteContent.setText("该评论已被删除");
                vh.quoteFloor.setText("");
                vh.quoteImage.setVisibility(View.GONE);
            } else {
                vh.quoteContent.setText(JsonUtil.optString(quoted, "c"));
                vh.quoteFloor.setText(JsonUtil.optInt(quoted, "f") + "楼");
                final String quotedImage = JsonUtil.optString(quoted, "img");
                if (quotedImage.isEmpty()) {
                    vh.quoteImage.setVisibility(View.GONE);
                } else {
                    vh.quoteImage.setVisibility(View.VISIBLE);
                    Glide.with(activity).load(quotedImage).into(vh.quoteImage);
                    vh.quoteImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<String> urls = new ArrayList<String>();
                            urls.add(quotedImage);
                            openImageBrowser(0, urls, vh.quoteImage);
                        }
                    });
                }
            }
        }
    }

    /**
     * Points the comment input at a comment (its id as the input's tag, hint "回复N楼") or, with
     * replyId -1, at the poster. Without a login only the reply button opens the login screen; a
     * thread that is not shown (status other than 1) takes no comments.
     */
    private void showCommentInput(int replyId, int floor, boolean isDefault) {
        // When signed out, the hint and tag are still set to the chosen target, but focus, the
        // emoji panel and the keyboard are left alone.
        if (UserSession.token.isEmpty()) {
            if (replyId != -1) {
                activity.et_input.setHint("回复" + floor + "楼");
                activity.et_input.setTag(replyId);
            } else {
                activity.et_input.setHint("回复楼主");
                activity.et_input.setTag(null);
            }
            // Only the reply button opens BeforeLoginActivity, launched with an "isDefault" extra
            // of false, and logs an analytics event.
            if (isDefault) {
                Intent intent = new Intent(activity, BeforeLoginActivity.class);
                intent.putExtra("isDefault", false);
                activity.startActivity(intent);
                AnalyticsHelper.onEvent(activity, "113");
            }
            return;
        }
        // The status is read from the thread, not the comment; with status 0, for example, a
        // reply-button tap toasts getStatusMessage(0) and a row tap does nothing.
        int status = JsonUtil.optInt(activity.threadDetail, "s");
        if (status != 1) {
            if (isDefault) {
                ToastUtil.showToast(activity, activity.getStatusMessage(status));
            }
            return;
        }
        // A comment reply stores the comment id as the input's tag, closes the emoji area, resets
        // its button icon and tag, and forces the keyboard open on the focused input.
        if (replyId != -1) {
            activity.et_input.setHint("回复" + floor + "楼");
            activity.et_input.setTag(replyId);
            activity.et_input.requestFocus();
            activity.iv_cmt_emoji.setTag(null);
            activity.iv_cmt_emoji.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_cmt_emoji));
            activity.ll_emoji_area.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(activity.et_input, InputMethodManager.SHOW_FORCED);
        } else {
            // A reply to the poster clears the tag and hides the keyboard instead.
            activity.et_input.setHint("回复楼主");
            activity.et_input.setTag(null);
            activity.hideKeyboard();
        }
    }

    /**
     * Opens the photo browser at index with the given urls and start geometry, with no window
     * animation, and logs an analytics event.
     */
    private void openImageBrowser(int index, ArrayList<String> imageUrls, ImageView imageView) {
        Intent intent = new Intent(activity, PhotoBrowserActivity.class);
        intent.putExtra("EXTRA_IMAGE_INDEX", index);
        intent.putExtra("EXTRA_IMAGE_URLS", imageUrls);
        // {x, y, width, height} of the tapped view on screen, one entry per image
        ArrayList<int[]> locations = new ArrayList<int[]>();
        int[] location = new int[2];
        imageView.getLocationOnScreen(location);
        // Every entry repeats the tapped view's rectangle: 3 urls tapped on a 1080x600 view at (0,
        // 400) give three entries of {0, 400, 1080, 600}.
        for (int i = 0; i < imageUrls.size(); i++) {
            locations.add(new int[]{location[0], location[1], imageView.getWidth(), imageView.getHeight()});
        }
        intent.putExtra("EXTRA_IMAGE_LOCATIONS", locations);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
        AnalyticsHelper.onEvent(activity, "76");
    }

    /**
     * Opens the user's home with id, nick and avatar url, slides it in from the right, and hides
     * this screen's keyboard.
     */
    private void openUserHome(int userId, String nick, String imgUrl) {
        Intent intent = new Intent(activity, UserBbsHomeActivity.class);
        intent.putExtra("ud", userId);
        intent.putExtra("userNick", nick);
        intent.putExtra("userImage", imgUrl);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        activity.hideKeyboard();
    }

    /**
     * Views of item_bbs_detail_thread, looked up once per holder; rootView is the whole header and
     * takes the tap that replies to the poster.
     */
    class ThreadHeaderHolder extends RecyclerView.ViewHolder {
        View rootView;
        EmojiconTextView titleText;
        CircleImageView avatar;
        TextView nickText;
        TextView userStatusText;
        TextView pubTimeText;
        TextView circleText;
        EmojiconTextView contentText;
        LinearLayout imageLayout;
        TextView viewCountText;
        TextView commentCountText;
        LinearLayout favLayout;
        TextView favText;
        TextView noCommentText;

        ThreadHeaderHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            titleText = (EmojiconTextView) itemView.findViewById(R.id.tv_title);
            avatar = (CircleImageView) itemView.findViewById(R.id.civ_image);
            nickText = (TextView) itemView.findViewById(R.id.tv_nick);
            userStatusText = (TextView) itemView.findViewById(R.id.tv_user_status);
            pubTimeText = (TextView) itemView.findViewById(R.id.tv_pub_time);
            circleText = (TextView) itemView.findViewById(R.id.tv_circle_name);
            contentText = (EmojiconTextView) itemView.findViewById(R.id.tv_content);
            imageLayout = (LinearLayout) itemView.findViewById(R.id.ll_thread_image);
            viewCountText = (TextView) itemView.findViewById(R.id.tv_view_count);
            commentCountText = (TextView) itemView.findViewById(R.id.tv_comment_count);
            favLayout = (LinearLayout) itemView.findViewById(R.id.ll_fav);
            favText = (TextView) itemView.findViewById(R.id.tv_fav);
            noCommentText = (TextView) itemView.findViewById(R.id.tv_nocomment);
        }
    }

    /**
     * Views of item_bbs_detail_comment; the quote fields belong to the block that shows the
     * comment this one answers.
     */
    class CommentViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        CircleImageView avatar;
        TextView nickText;
        TextView timeText;
        TextView floorText;
        TextView contentText;
        TextView ownerBadge;
        TextView replyButton;
        ImageView image;
        LinearLayout quoteLayout;
        TextView quoteNick;
        TextView quoteFloor;
        TextView quoteContent;
        ImageView quoteImage;

        CommentViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            avatar = (CircleImageView) itemView.findViewById(R.id.civ_image);
            nickText = (TextView) itemView.findViewById(R.id.tv_nick);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            floorText = (TextView) itemView.findViewById(R.id.tv_floor);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
            ownerBadge = (TextView) itemView.findViewById(R.id.tv_louzhu);
            replyButton = (TextView) itemView.findViewById(R.id.tv_reply);
            image = (ImageView) itemView.findViewById(R.id.iv_img);
            quoteLayout = (LinearLayout) itemView.findViewById(R.id.ll_comment);
            quoteNick = (TextView) itemView.findViewById(R.id.tv_ori_nick);
            quoteFloor = (TextView) itemView.findViewById(R.id.tv_ori_floor);
            quoteContent = (TextView) itemView.findViewById(R.id.tv_ori_content);
            quoteImage = (ImageView) itemView.findViewById(R.id.iv_ori_img);
        }
    }

    /**
     * The spinner's frame animation starts once, when the holder is built, not on each bind.
     */
    class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        LinearLayout loadMoreLayout;
        TextView loadMoreText;
        ImageView loadMoreIcon;

        LoadMoreViewHolder(View itemView) {
            super(itemView);
            loadMoreLayout = (LinearLayout) itemView.findViewById(R.id.result_load_more_main);
            loadMoreText = (TextView) itemView.findViewById(R.id.result_load_more_tip);
            loadMoreIcon = (ImageView) itemView.findViewById(R.id.result_load_iv);
            loadMoreIcon.setBackgroundResource(R.drawable.load_cycler);
            ((AnimationDrawable) loadMoreIcon.getBackground()).start();
        }
    }
}
