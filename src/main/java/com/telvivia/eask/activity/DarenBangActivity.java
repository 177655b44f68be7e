/*
 * Ranking screen: ButterKnife fills the package-private view fields, with three slots each showing
 * a name, score, gift and round image, and day, hour and minute countdown labels. userId,
 * updateCountdown and showRankData are private, so the static access$ methods expose them to the
 * separate listener and callback classes, each of which holds a reference to this activity.
 */
package com.telvivia.eask.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.ali.fixHelper;
import com.telvivia.eask.R;
import com.telvivia.eask.control.CircleImageView;

import org.json.JSONObject;

/**
 * 达人榜
 */
public class DarenBangActivity extends BaseActivity implements View.OnClickListener {


    @Bind(R.id.ll_main_under3)
    LinearLayout ll_main_under3;

    @Bind(R.id.ll_user_info)
    LinearLayout ll_user_info;

    /**
     * Name, score and gift labels for first place; the top2 and top3 groups below follow the same
     * layout.
     */
    @Bind(R.id.tv_top1_name)
    TextView tv_top1_name;
    @Bind(R.id.tv_top1_score)
    TextView tv_top1_score;
    @Bind(R.id.tv_top1_gift)
    TextView tv_top1_gift;

    @Bind(R.id.tv_top2_name)
    TextView tv_top2_name;
    @Bind(R.id.tv_top2_score)
    TextView tv_top2_score;
    @Bind(R.id.tv_top2_gift)
    TextView tv_top2_gift;

    @Bind(R.id.tv_top3_name)
    TextView tv_top3_name;
    @Bind(R.id.tv_top3_score)
    TextView tv_top3_score;
    @Bind(R.id.tv_top3_gift)
    TextView tv_top3_gift;

    @Bind(R.id.iv_top1_image)
    CircleImageView iv_top1_image;

    @Bind(R.id.iv_top2_image)
    CircleImageView iv_top2_image;

    @Bind(R.id.iv_top3_image)
    CircleImageView iv_top3_image;

    @Bind(R.id.ll_end_time)
    LinearLayout ll_end_time;

    @Bind(R.id.tv_day_uion)
    TextView tv_day_uion;
    @Bind(R.id.tv_hour_uion)
    TextView tv_hour_uion;
    @Bind(R.id.tv_minute_uion)
    TextView tv_minute_uion;

    @Bind(R.id.tv_day)
    TextView tv_day;
    @Bind(R.id.tv_hour)
    TextView tv_hour;
    @Bind(R.id.tv_minute)
    TextView tv_minute;
    @Bind(R.id.tv_gxz)
    TextView tv_gxz;

    @Bind(R.id.tv_finish)
    TextView tv_finish;
    @Bind(R.id.tv_pm)
    TextView tv_pm;

    @Bind(R.id.ll_daren_top_1_bg)
    LinearLayout ll_daren_top_1_bg;


    final int requestCode = 123;

    /**
     * Boxed Long set to 0; access$400 returns it as a Long, so callers that unbox it get 0 until
     * it is reassigned.
     */
    private Long userId = 0l;

    static {
        fixHelper.fixfunc(new int[]{8073, 8074, 8075, 8076, 8077, 8078, 8079, 8080, 8081});
    }

    // Accessors for the inner classes
    static Long access$400(DarenBangActivity activity) {
        return activity.userId;
    }

    static void access$500(DarenBangActivity activity, long l) {
        activity.updateCountdown(l);
    }

    static void access$600(DarenBangActivity activity, JSONObject object) {
        activity.showRankData(object);
    }

    /**
     * 方法
     **/
    @OnClick({2131558537, 2131558595})
    @Override
    public native void onClick(View v);

    @Override
    public native void onBackPressed();

    @Override
    protected native void onCreate(Bundle savedInstanceState);

    @Override
    protected native void onDestroy();

    private native void initView();

    private native void loadData();


    private native void showRankData(JSONObject data);

    /**
     * The no-arg Handler constructor ties handleMessage to the Looper of the thread that builds
     * the activity; as an anonymous class it also keeps a reference to this activity.
     */
    Handler handler = new Handler() {
        static {
            fixHelper.fixfunc(new int[]{5121, 1});
        }

        @Override
        public native void handleMessage(Message msg);
    };

    private native void updateCountdown(long counttime);

    /**
     * description and price are final so that a local or anonymous class inside the method can
     * capture them.
     */
    private native void bindRankItem(int id, int type, String title, String image, int count, final String description, final int price, int gxz, int position);
}
