/*
 * Shows a full-screen splash with an optional ad image from the server, counts down, then sends
 * the user onward. onCreate starts a one-second Handler tick and calls checkAdCache. That method
 * either shows the ad JSON cached for today in the "eask" preferences or calls fetchAd. showAd
 * picks one ad at random and restarts the countdown with that ad's length in seconds. When the
 * count reaches splashSeconds, or the skip text is tapped, goNext picks the next screen from the
 * guide flag and the saved session, and forwards the push and alarm extras read in onCreate.
 */
package com.telvivia.eask.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.telvivia.eask.R;
import com.telvivia.eask.application.BLYApplication;
import com.telvivia.eask.callback.JsonCallback;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.util.AnalyticsHelper;
import com.telvivia.eask.util.JsonUtil;
import com.telvivia.eask.util.Logger;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity{
    SharedPreferences prefs;
    private ImageView adImage;
    private TextView skipButton;
    /**
     * Countdown length in seconds. It is static, so a length set by showAd stays in effect for
     * later splash screens created in the same process.
     */
    private static int splashSeconds = 3;
    /**
     * The what code that marks countdown ticks, so that removeMessages cancels only these
     * messages.
     */
    final int countdownMessageWhat = 888;
    /**
     * Each tick adds one to elapsedSeconds and queues itself again a second later, until the count
     * reaches splashSeconds. With splashSeconds 3, the ticks at about 1 s and 2 s leave the count
     * at 1 and 2; the tick at about 3 s makes it 3 and calls goNext.
     */
    private final Handler countdownHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == countdownMessageWhat) {
                elapsedSeconds++;
                if (elapsedSeconds < splashSeconds) {
                    countdownHandler.sendEmptyMessageDelayed(countdownMessageWhat,1000);
                } else {
                    countdownHandler.removeMessages(countdownMessageWhat);
                    goNext();
                }
            }
        }
    };
    private int elapsedSeconds = 0;
    /**
     * Extras from the launching intent, kept only so goNext can pass them on to MainActivity. The
     * string fields are null when the intent lacks them.
     */
    private boolean fromJpush = false;
    public boolean fromAlarm = false;
    public String alarmTitle = "";
    public String alarmUrl = "";
    public String alarmContent = "";
    private int pushIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to come before setContentView, because Android throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_splash);
        adImage = (ImageView) findViewById(R.id.splash_ad);
        skipButton = (TextView) findViewById(R.id.splash_skip);
        // Skipping calls goNext at once. A queued tick still fires later, but goNext does nothing
        // once the activity is finishing.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNext();
            }
        });
        // prefs must be set before checkAdCache, which reads and writes the ad cache through it.
        prefs =BLYApplication.getInstance().getSharedPreferences("eask", MODE_PRIVATE);
        checkAdCache();
        // Starts the default countdown. A later showAd cancels it and starts over with the ad's
        // own length.
        countdownHandler.sendEmptyMessageDelayed(countdownMessageWhat,1000);
        fromJpush = getIntent().getBooleanExtra("jpush",false);
        pushIndex = getIntent().getIntExtra("i",-1);
        fromAlarm = getIntent().getBooleanExtra("alarm",false);
        alarmTitle = getIntent().getStringExtra("alerm_zn_t");
        alarmUrl = getIntent().getStringExtra("alerm_zn_u");
        alarmContent = getIntent().getStringExtra("alerm_zn_c");
    }

    /**
     * Shows GuideActivity until the isGuide flag is set. After that the stored session decides: an
     * empty token or a positive userType goes to MainActivity, and the empty-token case also sets
     * isDefault. Any other session goes to DefaultActivity with the login shown.
     */
    protected void goNext() {
        AnalyticsHelper.onEvent(this,"114");
        // Guards against a second run, since both the skip button and the countdown call this
        // method.
        if (!isFinishing()){
            if (prefs.getBoolean("isGuide", false)) {
                UserSession.loadFromPrefs(this);
                if (UserSession.token.isEmpty()) {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    intent.putExtra("jpush",fromJpush);
                    intent.putExtra("i",pushIndex);
                    intent.putExtra("alarm",fromAlarm);
                    intent.putExtra("alerm_zn_t",alarmTitle);
                    intent.putExtra("alerm_zn_u",alarmUrl);
                    intent.putExtra("alerm_zn_c",alarmContent);
                    intent.putExtra("isDefault", true);
                    startActivity(intent);
                } else if (UserSession.userType > 0) {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    intent.putExtra("jpush",fromJpush);
                    intent.putExtra("i",pushIndex);
                    intent.putExtra("alarm",fromAlarm);
                    intent.putExtra("alerm_zn_t",alarmTitle);
                    intent.putExtra("alerm_zn_u",alarmUrl);
                    intent.putExtra("alerm_zn_c",alarmContent);
                    startActivity(intent);
                    AnalyticsHelper.onEvent(this,"10");
                } else{
                    Intent intent = new Intent(SplashActivity.this, DefaultActivity.class);
                    intent.putExtra("isShowLogin", true);
                    intent.putExtra("isDefault", true);
                    startActivity(intent);
                    AnalyticsHelper.onEvent(this,"4");
                }
            } else {
                startActivity(new Intent(SplashActivity.this, GuideActivity.class));
            }
            // Finishing removes the splash from the back stack, and the zero transition turns off
            // the switch animation.
            finish();
            overridePendingTransition(0,0);
        }
    }

    /**
     * Requests today's ad list and shows it. date is the day number under which a successful
     * response is cached.
     */
    public void fetchAd(final int date) {
        // image size bucket requested from the server, chosen by screen density
        int type = 1;
        // At 320 dpi and above the request asks for size 4, from 241 to 319 for size 2, and at 240
        // or below for the default 1. For example, 280 dpi sends t=2.
        int densityDpi = getResources().getDisplayMetrics().densityDpi;
        if (densityDpi >= 640){
            type = 4;
        }else if (densityDpi >= 480){
            type = 4;
        }else if (densityDpi >= 320){
            type = 4;
        }else if (densityDpi > 240){
            type = 2;
        }
        OkHttpUtils.post().url("http://api.example/Home?fn=getSI1").addParams("t", type + "").build().execute(new JsonCallback() {
            @Override
            public void onResponse(Object response, int id) {
                parseResponse((JSONObject) response, id);
            }
            // A failed request leaves the countdown as it is.
            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
            }
            // Any non-null response is shown. Only a response whose "error" field is empty is
            // cached with the date, so an error reply leaves adDate unchanged and is fetched again
            // next time.
            public void parseResponse(JSONObject response, int id) {
                Logger.logInfo(this, response);
                if (response != null) {
                    showAd(response);
                    if (JsonUtil.optString(response, "error").isEmpty()) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("adJson", response.toString());
                        editor.putInt("adDate", date);
                        editor.commit();
                    }
                }
            }
        });
    }

    /**
     * Uses the cached ad JSON only when it was stored today. A different or missing date, an empty
     * cache or a cached error calls fetchAd. A cache that fails to parse is only logged, so the
     * default countdown runs with no ad.
     */
    protected void checkAdCache() {
        int adDate = prefs.getInt("adDate", -1);
        // days since the epoch
        int today = (int) (System.currentTimeMillis() / (1000 * 60 * 60 * 24));
        // The day number changes at UTC midnight, because epoch milliseconds are divided by
        // 86,400,000. The default adDate of -1 never matches, so the first launch always fetches.
        if (today != adDate) {
            fetchAd(today);
        } else {
            String adString = prefs.getString("adJson", null);
            if (adString != null && !adString.isEmpty()) {
                try {
                    JSONObject adJson = new JSONObject(adString);
                    if (JsonUtil.optString(adJson, "error").isEmpty()) {
                        showAd(adJson);
                    } else {
                        fetchAd(today);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                fetchAd(today);
            }
        }
    }

    /**
     * Expects an "ad" array whose entries hold the image URL in "i" and the display length in
     * seconds in "s". An empty array makes nextInt throw, and a missing key makes the getters
     * throw. The catch absorbs both, so the countdown stays unchanged.
     */
    public void showAd(JSONObject response) {
        try {
            if (response != null && response.has("ad")) {
                JSONArray adJsonArray = response.getJSONArray("ad");
                if (adJsonArray != null) {
                    int adJsonCount = adJsonArray.length();
                    Random random = new Random();
                    int randomIdx = random.nextInt(adJsonCount);
                    JSONObject adJson = adJsonArray.getJSONObject(randomIdx);
                    int s = adJson.getInt("s");
                    String url =  adJson.getString("i");
                    Logger.logDebug("splash", url);
                    // Glide is bound to the application context, so the load follows the app's
                    // lifecycle rather than this short-lived activity's. SOURCE keeps the original
                    // download on disk for the next launch.
                    Glide.with(getApplicationContext()).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(adImage);
                    // Resets the count and drops any queued tick before queuing a new one, so one
                    // tick chain runs and the splash lasts s seconds from here. With s = 5, goNext
                    // runs about 5 seconds after the ad appears.
                    elapsedSeconds = 0;
                    countdownHandler.removeMessages(countdownMessageWhat);
                    splashSeconds = s;
                    countdownHandler.sendEmptyMessageDelayed(countdownMessageWhat,1000);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Swallows the back key so the splash can't be left before goNext runs. Other keys get the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }
}
