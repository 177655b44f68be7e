/*
 * Runs a one-hour fetal-movement counting session. Tapping the progress circle starts the session,
 * later taps add to its count at most once every five minutes, and a Handler ticks once a second
 * until the time runs out. On completion the start time and count are saved as a Stats record
 * through ActivityRecordDao, and the list of past sessions is rebuilt. The remaining seconds and
 * the last counted tap are written to static UserSession fields, and onCreate reads them back,
 * together with a stored count, to resume a running session.
 */
package com.telvivia.eask.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.telvivia.eask.R;
import com.telvivia.eask.database.ActivityRecordDao;
import com.telvivia.eask.model.Stats;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.control.CircleProgressView;
import com.telvivia.eask.util.PregnancyDateUtils;

import java.util.List;

public class TaiDongCalcActivity extends BaseActivity {

    @Bind(R.id.progress)
    CircleProgressView progress;
    @Bind(R.id.tv_time)
    TextView tv_time;
    @Bind(R.id.tv_abort)
    TextView tv_abort;
    @Bind(R.id.tv_info)
    TextView tv_info;
    @Bind(R.id.tv_norecord)
    TextView tv_norecord;
    @Bind(R.id.ll_records)
    LinearLayout ll_records;

    ActivityRecordDao recordStore;

    /**
     * Message code for the once-per-second tick; removeMessages with this code cancels the whole
     * pending chain.
     */
    final int MSG_TICK = 999;
    final int TOTAL_SECONDS = 1 * 60 * 60;
    /**
     * Counts down from 3600 and is reset to TOTAL_SECONDS after a session completes or is
     * abandoned.
     */
    int remainSeconds = TOTAL_SECONDS;
    /**
     * Taken when a session starts. This is the timestamp saved with a finished session.
     */
    long startTime = System.currentTimeMillis();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tai_dong_calc);
        ButterKnife.bind(this);
        setupTranslucentStatusBar();
        recordStore = new ActivityRecordDao(this);
        progress.setProgress(0);
        progress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onProgressTapped();
            }
        });
        // Resume path: when UserSession.spareFlag2 is set, the countdown continues from the saved
        // seconds and the circle's count from UserSession.spareValue2. startTime is not reassigned
        // here, so it keeps its construction-time value.
        if(UserSession.spareFlag2){
            remainSeconds = UserSession.spareValue;
            tv_abort.setVisibility(View.VISIBLE);
            progress.start();
            progress.setCount(UserSession.spareValue2);
            refreshTimer();
            // The first tick is sent without delay, so one second is taken off as soon as the
            // session resumes.
            timer.sendEmptyMessage(MSG_TICK);
        }
        loadRecords();
    }

    /**
     * Rebuilds the past-session list from every stored Stats record; removeAllViews runs first so
     * that a reload after a session does not append duplicate rows.
     */
    private void loadRecords() {
        List<Stats> recordList = recordStore.getAll();
        ll_records.removeAllViews();
        if (recordList != null && recordList.size() > 0) {
            tv_norecord.setVisibility(View.GONE);
            for (int i = 0; i < recordList.size(); i++) {
                View main = LayoutInflater.from(this).inflate(R.layout.item_taidong_record_one, ll_records, false);
                TextView tv_date = (TextView) main.findViewById(R.id.tv_date);
                TextView tv_start = (TextView) main.findViewById(R.id.tv_start);
                TextView tv_count = (TextView) main.findViewById(R.id.tv_count);
                TextView tv_ok = (TextView) main.findViewById(R.id.tv_ok);
                TextView tv_waring = (TextView) main.findViewById(R.id.tv_waring);

                Stats stats = recordList.get(i);
                // A score below 3 reveals the warning label, and 3 or more reveals the ok label;
                // for example, a count of 2 shows the warning.
                if (stats.getScore() < 3) {
                    tv_waring.setVisibility(View.VISIBLE);
                } else {
                    tv_ok.setVisibility(View.VISIBLE);
                }
                tv_date.setText(PregnancyDateUtils.formatDate(stats.getTimestamp(), "yyyy.MM.dd"));
                tv_count.setText("" + stats.getScore());
                tv_start.setText(PregnancyDateUtils.formatDate(stats.getTimestamp(), "HH:mm"));
                ll_records.addView(main);
            }
        } else {
            tv_norecord.setVisibility(View.VISIBLE);
        }
    }

    // 距上次计数不足5分钟的点击不计入
    private boolean isCooldownOver() {
        // UserSession.spareTimestamp is static, so the 300000 ms gap is enforced across activity
        // instances as well as within one.
        long lastTapTime = UserSession.spareTimestamp;
        long now = System.currentTimeMillis();
        return now - lastTapTime >= 5 * 60 * 1000;
    }

    /**
     * Formats remainSeconds as HH:MM:SS and turns the elapsed time into a whole-percent progress
     * value.
     */
    private void refreshTimer() {
        String time = "";
        int h = remainSeconds / 3600;
        time = time + (h < 10 ? "0" : "");
        time = time + h + ":";
        // remainSeconds never exceeds 3600 here, so the total minutes stay within 0..60. At 3600
        // this gives h=1, m=60 changed to 0 and s=0, shown as 01:00:00; at 3599 it gives 00:59:59.
        int m = remainSeconds / 60;
        // 整一小时时分钟位显示为00
        if(m == 60){
            m = 0;
        }
        time = time + (m < 10 ? "0" : "");
        time = time + m + ":";
        int s = remainSeconds % 60;
        time = time + (s < 10 ? "0" : "");
        time = time + s;
        tv_time.setText(time);
        // Integer division truncates: with 1 second elapsed, (3600-3599)*100/3600 = 0, and the
        // first whole percent appears only after 36 seconds.
        int p = (TOTAL_SECONDS - remainSeconds) * 100 / TOTAL_SECONDS;
        progress.setProgress(p);
    }

    /**
     * Built without a Looper argument, the Handler runs on the thread that creates the activity,
     * so ticks can update views directly. Each tick schedules the next one, forming a single chain
     * that removeMessages(MSG_TICK) stops.
     */
    Handler timer = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_TICK) {
                remainSeconds--;
                // Storing each tick lets onCreate resume from the latest second.
                UserSession.spareValue = remainSeconds;
                refreshTimer();
                if (remainSeconds > 0) {
                    sendEmptyMessageDelayed(MSG_TICK, 1000);
                } else {
                    // Time is up: the start time and the circle's count are saved. The countdown,
                    // circle and stored seconds then return to the idle state, and the list
                    // reloads so the new record appears.
                    Stats stats = new Stats();
                    stats.setTimestamp(startTime);
                    stats.setScore(progress.getCount());
                    recordStore.add(stats);
                    remainSeconds = TOTAL_SECONDS;
                    progress.reset();
                    UserSession.spareValue = remainSeconds;
                    refreshTimer();
                    tv_abort.setVisibility(View.GONE);
                    loadRecords();
                }
            }
        }
    };

    private void onProgressTapped() {
        if (progress.isCounting()) {
            if (isCooldownOver()) {
                tv_info.setVisibility(View.GONE);
                progress.increment();
                // Only counted taps update the stored time, so a rejected tap does not push the
                // next allowed tap further out.
                UserSession.spareTimestamp = System.currentTimeMillis();
            } else {
                tv_info.setVisibility(View.VISIBLE);
                // The hint moves from 50 px to -50 px in 100 ms; five repeats in REVERSE mode give
                // six passes, about 600 ms in all.
                TranslateAnimation shake = new TranslateAnimation(50, -50, 0, 0);
                shake.setInterpolator(new OvershootInterpolator());
                shake.setDuration(100);
                shake.setRepeatCount(5);
                shake.setRepeatMode(Animation.REVERSE);
                tv_info.startAnimation(shake);
            }
        } else {
            progress.start();
            tv_abort.setVisibility(View.VISIBLE);
            // Pending ticks are cleared before the first one is sent, which keeps a single chain
            // running; two chains would take two seconds off every second.
            timer.removeMessages(MSG_TICK);
            remainSeconds = TOTAL_SECONDS;
            startTime = System.currentTimeMillis();
            timer.sendEmptyMessage(MSG_TICK);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                timer.removeMessages(MSG_TICK);
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;

            case R.id.tv_abort:
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setTitle("E问答");
                builder.setMessage("您本次的胎动记录还没有完成，确定要放弃吗？");
                // Continue only dismisses the dialog, and the countdown keeps ticking.
                builder.setNegativeButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setPositiveButton("放弃", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Abandoning resets the same state as a completed session but saves no
                        // record, so the list is not reloaded.
                        timer.removeMessages(MSG_TICK);
                        remainSeconds = TOTAL_SECONDS;
                        progress.reset();
                        UserSession.spareValue = remainSeconds;
                        refreshTimer();
                        tv_abort.setVisibility(View.GONE);
                    }
                });
                builder.show();
                break;
            case R.id.tv_help:
                openHelpPage();
                break;
        }
    }

    private void openHelpPage() {
        Intent intent = new Intent(this, ViewSourcePageActivity.class);
        intent.putExtra("sourceName", "孕期胎动");
        intent.putExtra("sourceDesc", "");
        intent.putExtra("sourceUrl", "http://api.service.example/tools/MoveTool.html");
        intent.putExtra("isAddShareFlag", false);
        intent.putExtra("isShare", false);
        intent.putExtra("isFav", false);
        intent.putExtra("sourceType", 3);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Pending ticks are cleared so the countdown stops together with the screen.
        timer.removeMessages(MSG_TICK);
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
}
