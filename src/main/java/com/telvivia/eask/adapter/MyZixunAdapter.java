/*
 * Shows the entries of the owning activity's zixunList as RecyclerView rows, followed by one extra
 * footer row that holds a looping load-more animation. The adapter keeps no list of its own: the
 * count, each bound row and the footer's visibility are read from the activity's fields at bind
 * time. The activity must therefore notify the adapter after it changes zixunList or hasMore. Each
 * row shows text, a date, up to six square thumbnails and one of two state panels. Tapping a row
 * opens a detail screen and sends an analytics event and a POST request.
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
import com.telvivia.eask.activity.MyZixunActivity;
import com.telvivia.eask.activity.ZixunDetailActivity;
import com.telvivia.eask.callback.BenefitDetailCallback;
import com.telvivia.eask.util.AnalyticsHelper;
import com.telvivia.eask.util.DensityUtil;
import com.telvivia.eask.util.JsonUtil;
import com.telvivia.eask.util.PregnancyDateUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyZixunAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private MyZixunActivity activity;

    private int viewTypeItem = 0;
    private int viewTypeFooter = 1;

    public MyZixunAdapter(MyZixunActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // One more than the list size for the footer, so an empty list still yields a single
        // footer row at position 0.
        return activity.zixunList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer; with 4 entries, positions 0 to 3 are items and 4
        // is the footer.
        if (position == getItemCount() - 1) {
            return viewTypeFooter;
        }
        return viewTypeItem;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        if (viewType == viewTypeItem) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_zixun_my_one, parent, false);
            holder = new ZixunViewHolder(view);
        } else {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_result_load_more, parent, false);
            holder = new LoadMoreViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder.getClass().equals(ZixunViewHolder.class)) {
            //一般行
            final JSONObject item = activity.zixunList.get(position);

            final String content = JsonUtil.optString(item, "c");
            String images = JsonUtil.optString(item, "st");
            long time = JsonUtil.optLong(item, "t");

            ZixunViewHolder viewHolder_item = (ZixunViewHolder) viewHolder;

            viewHolder_item.contentText.setText(content);
            viewHolder_item.timeText.setText(PregnancyDateUtils.formatDate(time, "yyyy-MM-dd"));

            JSONArray images2 = JsonUtil.optJSONArray(item, "imgs");
            //缩略图
            if (images2 != null && images2.length() > 0) {
                viewHolder_item.imagesLayout.setVisibility(View.VISIBLE);

                // Holders are recycled, so the previous entry's thumbnails are cleared before new
                // ones are added; without this they would pile up.
                viewHolder_item.imagesLayout.removeAllViews();
                ViewGroup.LayoutParams imageLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Each thumbnail side is a fifth of the screen width less 60dp; a screen 1080px
                // wide at density 3 gives (1080 - 180) / 5 = 180px. All thumbnails share this one
                // LayoutParams object.
                int width = (DensityUtil.getScreenWidth(activity) - DensityUtil.dpToPx(activity, 60)) / 5;
                imageLayoutParams.width = width;
                imageLayoutParams.height = width;

                int size = images2.length();
                // At most six images are shown, with a separator inflated before every image
                // except the first, so n images give n - 1 separators.
                for (int i = 0; i < size && i < 6; i++) {
                    if (i > 0) {
                        View split = LayoutInflater.from(activity).inflate(R.layout.item_list_thread_one_image_split, viewHolder_item.imagesLayout, false);
                        viewHolder_item.imagesLayout.addView(split);
                    }

                    ImageView imageView = (ImageView) LayoutInflater.from(activity).inflate(R.layout.item_list_thread_one_image, viewHolder_item.imagesLayout, false);
                    imageView.setLayoutParams(imageLayoutParams);
                    // If an entry cannot be read as a string, the stack trace is printed and the
                    // ImageView is still added, with no image requested.
                    try {
                        String imageUrl = images2.getString(i);
                        Glide.with(activity).load(imageUrl).centerCrop().into(imageView);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    viewHolder_item.imagesLayout.addView(imageView);
                }
            } else {
                viewHolder_item.imagesLayout.setVisibility(View.GONE);
                viewHolder_item.imagesLayout.removeAllViews();
            }

            //状态
            int state = JsonUtil.optInt(item, "s");
            // A value of 1 under "s" shows haveAnswerLayout; any other value shows
            // waitAnswerLayout.
            if (state == 1) {
                viewHolder_item.waitAnswerLayout.setVisibility(View.GONE);
                viewHolder_item.haveAnswerLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder_item.waitAnswerLayout.setVisibility(View.VISIBLE);
                viewHolder_item.haveAnswerLayout.setVisibility(View.GONE);
            }

            //横线
            if (position == activity.zixunList.size() - 1) {
                viewHolder_item.splitView.setVisibility(View.GONE);
            } else {
                viewHolder_item.splitView.setVisibility(View.VISIBLE);
            }

            //点击
            viewHolder_item.mainArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDetail(item);
                }
            });

        } else if (viewHolder.getClass().equals(LoadMoreViewHolder.class)) {
            //尾行
            LoadMoreViewHolder viewHolder_tail = (LoadMoreViewHolder) viewHolder;

            // The footer shows only when the activity reports more data and at least 10 entries
            // are loaded; with 9 entries it stays hidden even if hasMore is true.
            if (activity.hasMore && activity.zixunList.size() >= 10) {
                viewHolder_tail.mainLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder_tail.mainLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Passes the entry, serialized to a JSON string under "data", and the "isMyAsk" flag to the
     * detail screen. overridePendingTransition follows startActivity so that the slide applies to
     * this launch.
     */
    private void openDetail(JSONObject item) {
        Intent intent = new Intent(activity, ZixunDetailActivity.class);
        intent.putExtra("data", item.toString());
        intent.putExtra("isMyAsk", true);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);



        // The analytics event and the POST go out after the detail screen is launched; the POST
        // response is handled by a new BenefitDetailCallback.
        AnalyticsHelper.onEvent(activity, "118");

        String privateMessageNUrl = "http://api.questions.example/eask/Question?fn=mylistOne";

        OkHttpUtils
                .post()
                .url(privateMessageNUrl)
                .build()
                .execute(new BenefitDetailCallback());

    }

    class ZixunViewHolder extends RecyclerView.ViewHolder {
        public TextView timeText;
        public TextView contentText;

        public View splitView;
        public LinearLayout imagesLayout;

        public LinearLayout waitAnswerLayout;
        public LinearLayout haveAnswerLayout;

        public LinearLayout mainArea;

        public ZixunViewHolder(View itemView) {
            super(itemView);

            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);

            splitView = itemView.findViewById(R.id.view_split);
            imagesLayout = (LinearLayout) itemView.findViewById(R.id.ll_images);

            waitAnswerLayout = (LinearLayout) itemView.findViewById(R.id.ll_wait_answer);
            haveAnswerLayout = (LinearLayout) itemView.findViewById(R.id.ll_have_answer);
            mainArea = (LinearLayout) itemView.findViewById(R.id.ll_main_area);
        }
    }

    /**
     * Shared by every LoadMoreViewHolder: each new footer holder overwrites it, so it refers only
     * to the most recently created animation.
     */
    AnimationDrawable loadingAnimation;

    class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mainLayout;
        TextView tipView;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);

            mainLayout = (LinearLayout) itemView.findViewById(R.id.result_load_more_main);

            tipView = (TextView) itemView.findViewById(R.id.result_load_more_tip);

            ImageView loadingImg = (ImageView) itemView.findViewById(R.id.result_load_iv);

            // The animation is attached and started once, when the holder is built rather than on
            // bind, so rebinding the footer does not restart it.
            loadingImg.setBackgroundResource(R.drawable.load_cycler);
            loadingAnimation = (AnimationDrawable) loadingImg.getBackground();
            loadingAnimation.start();
        }
    }
}
