/*
 * Collects free-text feedback of up to 500 characters, shows a live character count, and posts the
 * text with the app's uuid. When the screen opens, and again after an empty-input or no-network
 * warning, the keyboard is brought up on the text field after a short delay. Warnings dim the
 * window slightly for one second before restoring it and refocusing the field. Any server response
 * closes the screen with a slide-right animation; a request error only shows a toast.
 */
package com.telvivia.eask.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivia.eask.R;
import com.telvivia.eask.application.BLYApplication;
import com.telvivia.eask.callback.JsonCallback;
import com.telvivia.eask.util.AnalyticsHelper;
import com.telvivia.eask.util.NetworkUtil;
import com.telvivia.eask.util.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 意见反馈界面
 */
public class FeedBackActivity extends BaseActivity {
    ImageView backButton;
    TextView wordCount;
    TextView sendButton;
    EditText adviceEdit;
    /**
     * Hard limit checked in sendFeedback; the counter text in afterTextChanged uses the same 500
     * as a literal.
     */
    final int maxLength = 500;
    /**
     * Sets the opacity of the whole window, with 1f fully opaque; used to dim the screen to 0.95
     * while a warning toast is shown.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }
    /**
     * The checks run in order: network, then empty text, then length. For example, with a network,
     * 501 characters give the limit toast and nothing is sent, while exactly 500 are posted.
     */
    protected void sendFeedback() {
        if (NetworkUtil.isNetworkAvailable()) {
            String advice = adviceEdit.getText().toString();
            if(advice == null || advice.isEmpty()) {
                ToastUtil.showToastWithGravity("请说两句吧", Gravity.CENTER);
                setWindowAlpha(0.95f);
                // After one second the dimming is undone, and half a second later the keyboard is
                // reopened on the field.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setWindowAlpha(1f);
                        Timer timer = new Timer();
                        // TimerTask is a Runnable, so adviceEdit.postDelayed runs it on the main
                        // thread, where the view and the input method may be touched.
                        TimerTask task = new TimerTask() {
                            public void run() {
                                InputMethodManager inputManager =
                                        (InputMethodManager)adviceEdit.getContext().
                                                getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.showSoftInput(adviceEdit, 0);
                                adviceEdit.setFocusable(true);
                                adviceEdit.setFocusableInTouchMode(true);
                                adviceEdit.requestFocus();
                            }
                        };
                        adviceEdit.postDelayed(task, 500);
                    }
                }, 1000);
            }
            else {
                if (advice.length() > maxLength) {
                    ToastUtil.showToastWithGravity("最多只能输入500个字", Gravity.CENTER);
                } else {
                    AnalyticsHelper.onEvent(this, "101");
                    // Posts uu, the uuid held by the application, and c, the feedback text as
                    // typed.
                    OkHttpUtils.post().url("http://mobileapi.app.example/Home?fn=feedback")
                            .addParams("uu", BLYApplication.getInstance().getUuid()).addParams("c",advice)
                            .build()
                            .execute(new JsonCallback() {
                                @Override
                                public void onResponse(Object response, int id) {
                                    handleResponse((JSONObject) response, id);
                                }
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    ToastUtil.showToastWithGravity("发送失败请检查网络", Gravity.CENTER);
                                }

                                // The JSON body is not read; reaching this point counts as success
                                // and closes the screen with the same animation as back.
                                public void handleResponse(JSONObject json, int id) {
                                    ToastUtil.showToastWithGravity("发送成功", Gravity.CENTER);
                                    finish();
                                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                                }
                            });
                }
            }
        }
        else {
            // Duration 0 is Toast.LENGTH_SHORT; the toast is centered like the other warnings.
            android.widget.Toast toast = android.widget.Toast.makeText(this, "发送失败，请检查网络", 0);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            setWindowAlpha(0.95f);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setWindowAlpha(1f);
                    Timer timer = new Timer();
                    TimerTask task = new TimerTask() {
                        public void run() {
                            InputMethodManager inputManager =
                                    (InputMethodManager)adviceEdit.getContext().
                                            getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(adviceEdit, 0);
                            adviceEdit.setFocusable(true);
                            adviceEdit.setFocusableInTouchMode(true);
                            adviceEdit.requestFocus();
                        }
                    };
                    adviceEdit.postDelayed(task, 500);
                }
            }, 1000);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait keeps rotation from recreating the activity while text is typed.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_feed_back);
        setupTranslucentStatusBar();

        backButton = (ImageView)findViewById(R.id.advice_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                AnalyticsHelper.onEvent(FeedBackActivity.this, "100");
            }
        });

        wordCount = (TextView) findViewById(R.id.advice_wordnum);
        sendButton = (TextView)findViewById(R.id.advice_sendBtn);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });
        adviceEdit = (EditText) findViewById(R.id.advice_edit);
        adviceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length against the limit; for example, 12 characters display
                // "12/500".
                int i = s.length();
                wordCount.setText(i+"/500");
            }
        });

        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager)adviceEdit.getContext().
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(adviceEdit, 0);
                adviceEdit.setFocusable(true);
                adviceEdit.setFocusableInTouchMode(true);
                adviceEdit.requestFocus();
            }
        };
        // Shows the keyboard half a second after creation so the user can start typing right away.
        adviceEdit.postDelayed(task, 500);
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity, and the transition override must follow it to replace the
        // default exit animation.
        super.onBackPressed();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        AnalyticsHelper.onEvent(FeedBackActivity.this, "100");
    }
}
