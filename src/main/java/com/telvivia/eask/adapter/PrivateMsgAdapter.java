/*
 * Renders a two-party conversation held in the owning activity's messages list, picking one of
 * four row layouts by sender and by whether a message is text or an image. While the activity's
 * loading flag is set, an extra loading row sits at position 0 and every message moves down one
 * position. getItemCount, getItemViewType and onBindViewHolder each apply this same shift, so they
 * must stay in step. Rows sent by the current user also show a send status, either a spinner or a
 * tappable error that asks the activity to resend. Tapping an image opens a photo browser, which
 * is given the image's on-screen bounds.
 */
package com.telvivia.eask.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telvivia.eask.R;
import com.telvivia.eask.activity.PhotoBrowserActivity;
import com.telvivia.eask.activity.PrivateMsgDialogActivity;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.control.CircleImageView;
import com.telvivia.eask.control.GivView.GifView;
import com.telvivia.eask.util.AnalyticsHelper;
import com.telvivia.eask.util.BitmapUtil;
import com.telvivia.eask.util.DensityUtil;
import com.telvivia.eask.util.JsonUtil;
import com.telvivia.eask.util.Logger;
import com.telvivia.eask.util.PregnancyDateUtils;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class PrivateMsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private PrivateMsgDialogActivity activity;

    /**
     * Codes for the five row layouts; onCreateViewHolder maps each one to a layout and holder
     * class, and any unknown code falls back to the own-text layout.
     */
    private int viewTypeMyText = 0;
    private int viewTypeMyImage = 1;
    private int viewTypeOtherText = 2;
    private int viewTypeOtherImage = 3;
    private int viewTypeLoadPrev = 4;

    public PrivateMsgAdapter(PrivateMsgDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // For example, 20 messages while loading give 21 rows: the loading row, then positions 1
        // to 20 for messages 0 to 19.
        return activity.loading ? activity.messages.size() + 1 : activity.messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (activity.loading) {
            if (position == 0) {
                return viewTypeLoadPrev;
            } else {
                // Converts the adapter position to a message index, matching the shift in
                // onBindViewHolder.
                position--;
            }
        }

        int viewType = 0;
        if (position < activity.messages.size()) {
            JSONObject message = activity.messages.get(position);
            // The value under "d" picks the kind: 1 means an image row, any other value a text
            // row.
            int messageType = JsonUtil.optInt(message, "d");

            // The value under "s" picks the side: 0 uses the other-party layouts, any other value
            // the current user's layouts. For example, "s" 3 with "d" 1 gives viewTypeMyImage.
            if (JsonUtil.optInt(message, "s") == 0) {
                if (messageType == 1) {
                    viewType = viewTypeOtherImage;
                } else {
                    viewType = viewTypeOtherText;
                }
            } else {
                if (messageType == 1) {
                    viewType = viewTypeMyImage;
                } else {
                    viewType = viewTypeMyText;
                }
            }
        } else {
            // A position past the end of messages falls back to the own-text type so that a holder
            // can still be created; binding then returns early because the index is out of range.
            viewType = viewTypeMyText;
        }

        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == viewTypeMyImage) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_pm_my_image_one, parent, false);
            viewHolder = new ImageMyViewHolder(view);
        } else if (viewType == viewTypeMyText) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_pm_my_normal_one, parent, false);
            viewHolder = new TextMyViewHolder(view);
        } else if (viewType == viewTypeOtherImage) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_pm_other_image_one, parent, false);
            viewHolder = new ImageOtherViewHolder(view);
        } else if (viewType == viewTypeOtherText) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_pm_other_normal_one, parent, false);
            viewHolder = new TextOtherViewHolder(view);
        } else if (viewType == viewTypeLoadPrev) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_pm_load_prev, parent, false);
            viewHolder = new LoadPrevViewHolder(view);
        } else {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_pm_my_normal_one, parent, false);
            viewHolder = new TextMyViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // While loading, the position is shifted down by one before it indexes messages. An index
        // outside messages, or a null entry, leaves the holder unbound.
        final int index = activity.loading ? position - 1 : position;
        JSONObject msg = null;
        if (index >= 0 && index < activity.messages.size()) {
            msg = activity.messages.get(index);
        }
        // The loading row ends up here: at position 0 its index is -1, so it is never bound and
        // only its holder constructor runs.
        if (msg == null) {
            return;
        }

        // For text rows this is the text shown; for image rows the same field is handed to Glide
        // as the image source and to the photo browser.
        final String message = JsonUtil.optString(msg, "m");
        final long timestamp = JsonUtil.optLong(msg, "t");

        if (viewHolder.getClass().equals(TextMyViewHolder.class)) {
            final TextMyViewHolder textViewHolder = (TextMyViewHolder) viewHolder;
            textViewHolder.messageText.setText(message);
            Glide.with(activity).load(UserSession.image).error(R.drawable.morentouxiang).into(textViewHolder.avatarView);

            // The time label is computed from this timestamp paired with the previous message's,
            // or with null for the first message. Because index is a message index, the loading
            // row never counts as the previous entry.
            Long prevTimestamp = null;
            if (index > 0) {
                JSONObject prevMsg = activity.messages.get(index - 1);

                prevTimestamp = JsonUtil.optLong(prevMsg, "t");
            }
            String timeText = PregnancyDateUtils.formatMessageTime(timestamp, prevTimestamp);
            textViewHolder.timeText.setText(timeText);

            // The value under "j" drives the send state: 1 shows the spinner, 2 shows the error
            // text with a resend listener, and any other value hides both and clears the listener.
            // Every branch sets both views because holders are recycled across messages in
            // different states.
            int status = JsonUtil.optInt(msg, "j");
            if (status == 1) {//sending
                textViewHolder.loadingView.setVisibility(View.VISIBLE);
                textViewHolder.errorText.setVisibility(View.GONE);

                // The spinner is 15dp square, for example 30px at density 2, and centered in its
                // LinearLayout parent; its params are rebuilt on every bind.
                int size = DensityUtil.dpToPx(activity, 15);
                LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                imageLayoutParams.gravity = Gravity.CENTER;
                imageLayoutParams.width = size;
                imageLayoutParams.height = size;

                textViewHolder.loadingView.setGifImage(R.drawable.load);
                textViewHolder.loadingView.setGifSize(size, size);
                textViewHolder.loadingView.startGif();

                textViewHolder.loadingView.setLayoutParams(imageLayoutParams);
            } else if (status == 2) {//send failed
                textViewHolder.loadingView.stopGif();
                textViewHolder.loadingView.setVisibility(View.GONE);
                textViewHolder.errorText.setVisibility(View.VISIBLE);
                textViewHolder.errorText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The retry uses the message index captured at bind time.
                        activity.resendMessage(index);
                    }
                });
            } else {
                textViewHolder.errorText.setOnClickListener(null);
                textViewHolder.errorText.setVisibility(View.GONE);
                textViewHolder.loadingView.stopGif();
                textViewHolder.loadingView.setVisibility(View.GONE);
            }

        } else if (viewHolder.getClass().equals(ImageMyViewHolder.class)) {
            final ImageMyViewHolder imageViewHolder = (ImageMyViewHolder) viewHolder;
            // A custom Glide target resizes the ImageView once the image arrives. The intrinsic
            // pixel size is converted to dp and passed to BitmapUtil.computeScaledSize, and the
            // two results are applied as the view's width and height. The params are set before
            // the super call, which is what puts the drawable into the view.
            Glide.with(activity).load(message).error(R.drawable.default_img).placeholder(R.drawable.default_img).into(new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(imageViewHolder.imageView) {
                @Override
                public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                    if (resource != null) {
                        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        int width = resource.getIntrinsicWidth();
                        int height = resource.getIntrinsicHeight();
                        width = DensityUtil.pxToDp(activity, width);
                        height = DensityUtil.pxToDp(activity, height);
                        int[] size = BitmapUtil.computeScaledSize(width, height);
                        imageLayoutParams.width = size[0];
                        imageLayoutParams.height = size[1];

                        imageViewHolder.imageView.setLayoutParams(imageLayoutParams);

                        Logger.logDebug("onResourceReady", "" + width + "," + height + "," + size[0] + "," + size[1]);
                    }

                    super.onResourceReady(resource, glideAnimation);
                }
            });

            // The click opens the browser on a one-item list holding this message's source,
            // starting at index 0.
            imageViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //大图
                    openPhotoBrowser(0, new ArrayList<String>(Collections.singletonList(message)), imageViewHolder.imageView);
                }
            });

            // Own rows always take the avatar from UserSession.image and fall back to
            // morentouxiang if that load fails.
            Glide.with(activity).load(UserSession.image).error(R.drawable.morentouxiang).into(imageViewHolder.avatarView);

            Long prevTimestamp = null;
            if (index > 0) {
                JSONObject prevMsg = activity.messages.get(index - 1);

                prevTimestamp = JsonUtil.optLong(prevMsg, "t");
            }
            String timeText = PregnancyDateUtils.formatMessageTime(timestamp, prevTimestamp);
            imageViewHolder.timeText.setText(timeText);

            // Same send-state handling as the own text row, with its resend tied to this row's
            // message index.
            int status = JsonUtil.optInt(msg, "j");
            if (status == 1) {//sending
                imageViewHolder.loadingView.setVisibility(View.VISIBLE);
                imageViewHolder.errorText.setVisibility(View.GONE);

                int size = DensityUtil.dpToPx(activity, 15);
                LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                imageLayoutParams.gravity = Gravity.CENTER;
                imageLayoutParams.width = size;
                imageLayoutParams.height = size;

                imageViewHolder.loadingView.setGifImage(R.drawable.load);
                imageViewHolder.loadingView.setGifSize(size, size);
                imageViewHolder.loadingView.startGif();

                imageViewHolder.loadingView.setLayoutParams(imageLayoutParams);
            } else if (status == 2) {//send failed
                imageViewHolder.loadingView.stopGif();
                imageViewHolder.loadingView.setVisibility(View.GONE);
                imageViewHolder.errorText.setVisibility(View.VISIBLE);
                imageViewHolder.errorText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.resendMessage(index);
                    }
                });
            } else {
                imageViewHolder.errorText.setOnClickListener(null);
                imageViewHolder.errorText.setVisibility(View.GONE);
                imageViewHolder.loadingView.stopGif();
                imageViewHolder.loadingView.setVisibility(View.GONE);
            }
        } else if (viewHolder.getClass().equals(TextOtherViewHolder.class)) {
            final TextOtherViewHolder textViewHolder = (TextOtherViewHolder) viewHolder;
            textViewHolder.messageText.setText(message);
            // Other-party rows load the avatar from activity.userImage and have no send-state
            // views, so "j" is not read for them.
            Glide.with(activity).load(activity.userImage).error(R.drawable.morentouxiang).into(textViewHolder.avatarView);

            Long prevTimestamp = null;
            if (index > 0) {
                JSONObject prevMsg = activity.messages.get(index - 1);

                prevTimestamp = JsonUtil.optLong(prevMsg, "t");
            }
            String timeText = PregnancyDateUtils.formatMessageTime(timestamp, prevTimestamp);
            textViewHolder.timeText.setText(timeText);

        } else if (viewHolder.getClass().equals(ImageOtherViewHolder.class)) {
            final ImageOtherViewHolder imageViewHolder = (ImageOtherViewHolder) viewHolder;
            // Same resizing target as the own image row: the scaled size is applied before the
            // drawable is set.
            Glide.with(activity).load(message).error(R.drawable.default_img).placeholder(R.drawable.default_img).into(new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(imageViewHolder.imageView) {
                @Override
                public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                    if (resource != null) {
                        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        int width = resource.getIntrinsicWidth();
                        int height = resource.getIntrinsicHeight();
                        width = DensityUtil.pxToDp(activity, width);
                        height = DensityUtil.pxToDp(activity, height);
                        int[] size = BitmapUtil.computeScaledSize(width, height);
                        imageLayoutParams.width = size[0];
                        imageLayoutParams.height = size[1];

                        imageViewHolder.imageView.setLayoutParams(imageLayoutParams);

                        Logger.logDebug("onResourceReady", "" + width + "," + height + "," + size[0] + "," + size[1]);
                    }

                    super.onResourceReady(resource, glideAnimation);
                }
            });

            imageViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //大图
                    openPhotoBrowser(0, new ArrayList<String>(Collections.singletonList(message)), imageViewHolder.imageView);
                }
            });
            // The other party's avatar, with the same fallback drawable as the own rows.
            Glide.with(activity).load(activity.userImage).error(R.drawable.morentouxiang).into(imageViewHolder.avatarView);

            Long prevTimestamp = null;
            if (index > 0) {
                JSONObject prevMsg = activity.messages.get(index - 1);

                prevTimestamp = JsonUtil.optLong(prevMsg, "t");
            }
            String timeText = PregnancyDateUtils.formatMessageTime(timestamp, prevTimestamp);
            imageViewHolder.timeText.setText(timeText);

        } else if (viewHolder.getClass().equals(LoadPrevViewHolder.class)) {

        }
    }

    /**
     * Builds the PhotoBrowserActivity intent from the start index, the list of image sources and a
     * parallel list of on-screen bounds, one int[4] per image holding left, top, width and height.
     * Only one bounds entry is added here, which matches the single-image list that both callers
     * pass.
     */
    private void openPhotoBrowser(int index, ArrayList<String> images, ImageView imageView) {

        //打开大图
        Intent intent = new Intent(activity, PhotoBrowserActivity.class);

        intent.putExtra("EXTRA_IMAGE_INDEX", index);
        intent.putExtra("EXTRA_IMAGE_URLS", images);

        ArrayList<int[]> imageLocations = new ArrayList<int[]>();
        int single_bounds[] = new int[4];//left top width height
        int single_location[] = new int[2];
        // Fills the view's top-left corner in screen pixels; width and height come from the
        // laid-out view and are 0 if it has not been laid out yet.
        imageView.getLocationOnScreen(single_location);
        single_bounds[0] = single_location[0];
        single_bounds[1] = single_location[1];

        single_bounds[2] = imageView.getWidth();
        single_bounds[3] = imageView.getHeight();

        imageLocations.add(single_bounds);

        intent.putExtra("EXTRA_IMAGE_LOCATIONS", imageLocations);

        activity.startActivity(intent);
        // Passing zero for both animation resources turns off the default window transition for
        // this launch.
        activity.overridePendingTransition(0, 0);

        AnalyticsHelper.onEvent(activity, "76");
    }

    /**
     * Views of an own text row, including the spinner and error text used for send state.
     */
    class TextMyViewHolder extends RecyclerView.ViewHolder {
        public EmojiconTextView messageText;
        public CircleImageView avatarView;
        public TextView timeText;
        public GifView loadingView;
        public TextView errorText;

        public TextMyViewHolder(View itemView) {
            super(itemView);

            messageText = (EmojiconTextView) itemView.findViewById(R.id.tv_msg);
            avatarView = (CircleImageView) itemView.findViewById(R.id.civ_image);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            loadingView = (GifView) itemView.findViewById(R.id.iv_loading);
            errorText = (TextView) itemView.findViewById(R.id.tv_err);
        }
    }

    class TextOtherViewHolder extends RecyclerView.ViewHolder {
        public EmojiconTextView messageText;
        public CircleImageView avatarView;
        public TextView timeText;

        public TextOtherViewHolder(View itemView) {
            super(itemView);

            messageText = (EmojiconTextView) itemView.findViewById(R.id.tv_msg);
            avatarView = (CircleImageView) itemView.findViewById(R.id.civ_image);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }

    /**
     * Holder for the loading row shown at position 0 while the activity is loading.
     */
    class LoadPrevViewHolder extends RecyclerView.ViewHolder {
        GifView loadingView;

        public LoadPrevViewHolder(View itemView) {
            super(itemView);

            loadingView = (GifView) itemView.findViewById(R.id.gif_loading);

            // The spinner is 18dp square, with margins of 9dp above and 3dp below, and is started
            // once here. onBindViewHolder never touches this holder, and nothing in this adapter
            // stops the spinner.
            int size = DensityUtil.dpToPx(activity, 18);
            LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            imageLayoutParams.gravity = Gravity.CENTER;
            imageLayoutParams.width = size;
            imageLayoutParams.height = size;
            imageLayoutParams.topMargin = DensityUtil.dpToPx(activity, 9);
            imageLayoutParams.bottomMargin = DensityUtil.dpToPx(activity, 3);

            loadingView.setGifImage(R.drawable.load);
            loadingView.setGifSize(size, size);
            loadingView.startGif();

            loadingView.setLayoutParams(imageLayoutParams);

        }
    }

    /**
     * Like TextMyViewHolder, but with an ImageView in place of the message text.
     */
    class ImageMyViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public CircleImageView avatarView;
        public TextView timeText;
        public GifView loadingView;
        public TextView errorText;

        public ImageMyViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.iv_image);
            avatarView = (CircleImageView) itemView.findViewById(R.id.civ_image);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            loadingView = (GifView) itemView.findViewById(R.id.iv_loading);
            errorText = (TextView) itemView.findViewById(R.id.tv_err);
        }
    }

    /**
     * Other-party image row; it has no loading or error views.
     */
    class ImageOtherViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public CircleImageView avatarView;
        public TextView timeText;

        public ImageOtherViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.iv_image);
            avatarView = (CircleImageView) itemView.findViewById(R.id.civ_image);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }
}
