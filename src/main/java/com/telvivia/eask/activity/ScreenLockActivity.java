/*
 * Shows a music panel over the lock screen, with a clock, the date, the current track's name and
 * cover, and previous, play/pause and next buttons. The buttons change the static FloatPlayer
 * state and then broadcast the change. onCreate sets the window flags, registers a receiver for
 * song-change broadcasts and starts a one-second Timer. The timer's task hands each clock refresh
 * to the main thread through the Handler. The track name is refreshed from onCreate, from the
 * buttons and from the receiver. The back key does nothing, and onDestroy cancels the timer and
 * unregisters the receiver.
 */
package com.telvivia.eask.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telvivia.eask.R;
import com.telvivia.eask.application.BLYApplication;
import com.telvivia.eask.mp3.FloatPlayer;
import com.telvivia.eask.mp3.Track;
import com.telvivia.eask.util.DensityUtil;
import com.telvivia.eask.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class ScreenLockActivity extends FragmentActivity {

    ImageView coverView;
    AnimationDrawable animation;
    private TextView timeView;
    private TextView weekDayView;
    private TextView songNameView;
    private ImageView prevButton;
    private ImageView nextButton;
    private ImageView pauseButton;

    ScreenLockReceiver receiver;
    
    Timer timer;
    RefreshTimerTask refreshTask;

    /**
     * Created with the activity on the main thread, so runnables posted to it run where views may
     * be touched; the Timer thread cannot set text itself.
     */
    Handler handler = new Handler();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_screen_lock);

        // These flags let the window appear above the keyguard and dismiss a keyguard that is not
        // secure.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getDecorView().setBackgroundDrawable(null);

        receiver = new ScreenLockReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(TingV2Activity.ACTION_CHANGE_SONG);
        registerReceiver(receiver, filter);
        
        SwipeBackLayout mSwipeBackLayout = (SwipeBackLayout) LayoutInflater.from(this).inflate(R.layout.swipeback_layout, null);
        mSwipeBackLayout.attachToActivity(this);
        mSwipeBackLayout.setEnableGesture(true);
        
        timer = new Timer();
        refreshTask = new RefreshTimerTask();
        // The first tick comes after 1000 ms and then every 1000 ms, so the text is set directly
        // below to avoid a blank clock for the first second.
        timer.schedule(refreshTask, 1000, 1000);

        mSwipeBackLayout.setSwipeMode(1);
        mSwipeBackLayout.setEdgeTrackingEnabled(1);
        
        ImageView flashImage = (ImageView)findViewById(R.id.flash);
        flashImage.setBackgroundResource(R.drawable.lock_screen_flash_cycle);

        timeView = (TextView)findViewById(R.id.time);
        timeView.setText(getCurrentTime());
        
        weekDayView = (TextView)findViewById(R.id.week_day);
        weekDayView.setText(getCurrentDate());
        
        songNameView = (TextView)findViewById(R.id.song_name);

        coverView = (ImageView)findViewById(R.id.cover);
        // The cover is made square-ish: its height is the screen width in pixels minus
        // dipToPx(40). For example, a 1080 px width with dipToPx returning 120 gives 960.
        coverView.getLayoutParams().height = getResources().getDisplayMetrics().widthPixels - DensityUtil.dipToPx(40.0F);

        String songId = FloatPlayer.getCurrentSongId();
        // With no current song id nothing is loaded, and the cover keeps whatever the layout gives
        // it.
        if (songId != null) {
            Glide.with(this).load(songId).placeholder(R.drawable.morentu).error(R.drawable.morentu).into(coverView);
        }

        prevButton = (ImageView)findViewById(R.id.prev);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                FloatPlayer.previous();
                updateSongName();
                // The broadcast is sent after FloatPlayer has moved, so listeners see the new
                // song.
                sendBroadcast(new Intent(FloatPlayer.changeSongAction));
            }
        });

        pauseButton = (ImageView)findViewById(R.id.pause);
        Logger.logDebug(this, "isMusicPlaying->" + FloatPlayer.isPlaying);
        if(FloatPlayer.isPlaying){
            pauseButton.setImageDrawable(getResources().getDrawable(R.drawable.lockscreen_pause));
        }else{
            pauseButton.setImageDrawable(getResources().getDrawable(R.drawable.lockscreen_play));
        }
        
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The flag is flipped first, so each branch below handles the new state. Both
                // branches index the current tab's list at tabPositions[currentTab], which needs
                // an entry at that position.
                FloatPlayer.isPlaying = !FloatPlayer.isPlaying;
                if (FloatPlayer.isPlaying) {
                    BLYApplication.getInstance().sendBroadcast(new Intent(FloatPlayer.resumeSongAction));
                    BLYApplication.getInstance().sendBroadcast(new Intent(TingV2Activity.ACTION_RESUME_SONG));
                    FloatPlayer.tabLists.get(FloatPlayer.currentTab).get(FloatPlayer.tabPositions[FloatPlayer.currentTab]).setDownloaded(false);
                    pauseButton.setImageDrawable(getResources().getDrawable(R.drawable.lockscreen_pause));
                } else {
                    BLYApplication.getInstance().sendBroadcast(new Intent(FloatPlayer.pauseSongAction));
                    BLYApplication.getInstance().sendBroadcast(new Intent(TingV2Activity.ACTION_PAUSE_SONG));
                    FloatPlayer.tabLists.get(FloatPlayer.currentTab).get(FloatPlayer.tabPositions[FloatPlayer.currentTab]).setDownloaded(true);
                    pauseButton.setImageDrawable(getResources().getDrawable(R.drawable.lockscreen_play));
                }
            }
        });

        nextButton = (ImageView)findViewById(R.id.next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                FloatPlayer.next();
                updateSongName();
                sendBroadcast(new Intent(FloatPlayer.changeSongAction));
            }
        });

        updateSongName();
        
        // The cast depends on lock_screen_flash_cycle, set as the background above, being an
        // AnimationDrawable.
        animation = (AnimationDrawable)flashImage.getBackground();
        animation.start();
    }
    
    /**
     * Leaves the previous text unchanged when there is no current song.
     */
    public void updateSongName() {
        Track s = FloatPlayer.getCurrentSong();
        if (s != null) songNameView.setText(s.getAuthor() + " - " + FloatPlayer.getCurrentTitle());
    }
    
    public String getCurrentTime(){
        // 24-hour hours and minutes, for example 21:05. A new formatter is built on each call.
        SimpleDateFormat sFormat = new SimpleDateFormat("HH:mm");
        Date currentTime = new Date();
        String dateString = sFormat.format(currentTime);
        
        return dateString;
    }
    
    public String getCurrentDate(){
        Date currentTime = new Date();
        // Date.getMonth() counts from 0, hence +1; the two ints are added before the string joins.
        // For example, 8 March on a Sunday gives "3月8日 星期日".
        return currentTime.getMonth()+1 + "月" + currentTime.getDate() + "日 " + getWeekDayName(currentTime.getDay());
    }
    
    private String getWeekDayName(int day){
        String weekdayName = "";
        switch (day) {
        case 1:
            weekdayName = "星期一";
            break;
        case 2:
            weekdayName = "星期二";
            break;
        case 3:
            weekdayName = "星期三";
            break;
        case 4:
            weekdayName = "星期四";
            break;
        case 5:
            weekdayName = "星期五";
            break;
        case 6:
            weekdayName = "星期六";
            break;
        // Date.getDay() reports Sunday as 0
        case 0:
        case 7:
            weekdayName = "星期日";
            break;

        // Any value outside 0–7 returns the empty string.
        default:
            break;
        }
        
        return weekdayName;
    }
    
    /**
     * Runs on the Timer's own thread and only posts work to the handler.
     */
    private class RefreshTimerTask extends TimerTask {

        @Override
        public void run() {
            handler.post(new Runnable(){
                public void run() {
                    timeView.setText(getCurrentTime());
                    weekDayView.setText(getCurrentDate());
                }
                
            });
        }
        
    }

    public class ScreenLockReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Every other action is ignored.
            if (TingV2Activity.ACTION_CHANGE_SONG.equals(action)) {
                updateSongName();
            }
        }
    }

    /**
     * Empty on purpose, so the back key cannot close this screen.
     */
    @Override public void onBackPressed() {
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Exceptions here, such as unregistering a receiver that is not registered, are printed
        // and ignored so that destruction carries on.
        try {
            if(refreshTask!=null){
                refreshTask.cancel();
            }
            if(timer!=null){
                timer.cancel();
            }
            if(receiver!=null){
                unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
