/*
 * Holds behaviour shared by the app's activities. On resume it sends a broadcast aimed at
 * PlayerService when the device's top task belongs to this package, and it reports page visits to
 * PageStatsHelper in a pair with onPause. getResources is overridden so that every resource lookup
 * resets the configuration to defaults. setupTranslucentStatusBar and applyMenuTextColor are
 * opt-in helpers. setupTranslucentStatusBar must run after setContentView, because it changes the
 * first child of the content frame.
 */
package com.telvivia.eask.activity;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvivia.eask.R;
import com.stats.agent.PageStatsHelper;

import java.util.List;

public class BaseActivity extends AppCompatActivity {
    // 修改菜单item文字颜色
    public void applyMenuTextColor() {
        // Installs a factory that steps in during inflation of menu item views, matched by class
        // name. An inflater accepts only one factory, so this must run before anything else sets
        // one.
        this.getLayoutInflater().setFactory(new LayoutInflater.Factory() {
            @Override
            public View onCreateView(final String name, Context context, AttributeSet attrs) {
                final View view;
                // Only the two internal menu item classes are handled. Every other name falls
                // through to return null, so the inflater creates those views the normal way.
                if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView") ||
                        name.equalsIgnoreCase("com.android.internal.view.menu.ActionMenuItemView")) {
                    try {
                        // Create the menu item view and set the color if it is a
                        // TextView
                        view = getLayoutInflater().createView(name, null, attrs);
                        if (view instanceof TextView) {
                            // The colour is applied on a posted runnable, so it runs after the
                            // current inflation call has returned rather than during it.
                            new Handler().post(new Runnable() {
                                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                                @Override
                                public void run() {
                                    ((TextView) view).setTextColor(getResources().getColor(R.color.white));
                                }
                            });
                        }
                        return view;
                    } catch (InflateException e) {
                        // If creation fails, the code falls through to return null and the
                        // inflater's default path builds the item instead.
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            };
        });
    };

    @Override
    protected void onResume() {
        super.onResume();
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Only the single top task is asked for. If its top activity is in this app's package, the
        // app is in the foreground and the broadcast goes out.
        List<ActivityManager.RunningTaskInfo> runningTasks = manager.getRunningTasks(1);
        if (!runningTasks.isEmpty()) {
            if (runningTasks.get(0).topActivity.getPackageName().equals(this.getPackageName())) {
                Intent foregroundOpenFloatIntent = new Intent("PlayerService.FOREGROUND_OPEN_FLOAT");
                sendBroadcast(foregroundOpenFloatIntent);
            }
        }
        // Paired with PageStatsHelper.onPause in onPause, so each visible period of the activity
        // is counted once.
        PageStatsHelper.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageStatsHelper.onPause(this);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // A fresh default Configuration is applied to the shared Resources on every call, so
        // system font scaling is undone for each lookup, including those made by the helpers
        // below.
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());// 不跟随系统的字体大小
        return res;
    }

    public void setupTranslucentStatusBar() {
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The height comes from the platform's own status_bar_height dimen, so the added tint
            // view exactly covers the translucent status bar area.
            int identifier = getResources().getIdentifier("status_bar_height",
                    "dimen", "android");
            int statusBarHeight = getResources().getDimensionPixelSize(identifier);
            final View statusBarTintView = new View(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    statusBarHeight);
            statusBarTintView.setLayoutParams(params);
            statusBarTintView.setBackgroundColor(getResources().getColor(R.color.black333));
            ViewGroup decorViewGroup = (ViewGroup) getWindow().getDecorView();
            decorViewGroup.addView(statusBarTintView);// 添加一个与status一样的布局在顶部
            // The first child of android.R.id.content is the layout inflated by setContentView.
            // Marking it fitsSystemWindows pads its content below the tint view.
            ViewGroup rootView = (ViewGroup) ((ViewGroup) this
                    .findViewById(android.R.id.content)).getChildAt(0);
            rootView.setFitsSystemWindows(true);// 使这个布局内容不会被status挡住
            rootView.setClipToPadding(true);
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        // The menu colour factory is installed right after the superclass has finished creating
        // the activity.
        super.onCreate(savedInstanceState, persistentState);
        applyMenuTextColor();
    }
}
