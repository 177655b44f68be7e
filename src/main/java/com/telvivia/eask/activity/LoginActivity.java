/*
 * Collects a phone number and password, checks them locally, and posts them to the login endpoint
 * through OkHttpUtils. The response is handled on the main thread through a shared Handler, and a
 * successful login stores the session and routes to the next screen. The loginInProgress flag and
 * the loading popup bracket each request. The find-password screen is opened for a result, and
 * when it returns OK with data, a second login is sent using the phone and password it returned.
 */
package com.telvivia.eask.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telvivia.eask.R;
import com.telvivia.eask.application.BLYApplication;
import com.telvivia.eask.callback.JsonCallback;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.util.AnalyticsHelper;
import com.telvivia.eask.util.DesUtil;
import com.telvivia.eask.util.LoadingPopup;
import com.telvivia.eask.util.Logger;
import com.telvivia.eask.util.Md5Util;
import com.telvivia.eask.util.PhoneValidator;
import com.telvivia.eask.util.ResponseUtil;
import com.telvivia.eask.util.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    @Bind(R.id.iv_back)
    ImageView ivBack;
    @Bind(R.id.et_phone)
    EditText etPhone;
    @Bind(R.id.et_pwd)
    EditText etPwd;
    @Bind(R.id.tv_findpwd)
    TextView tvFindpwd;

    @Bind(R.id.rl_main)
    RelativeLayout rl_main;
    /**
     * Read from the "isDefault" intent extra, which defaults to true when the extra is absent. It
     * decides whether a non-zero user type also opens MainActivity after login.
     */
    private boolean isDefaultLogin = true;
    /**
     * Guards against sending a second login while one is pending. Every response and error path
     * resets it.
     */
    private boolean loginInProgress = false;
    /**
     * Ties openFindPwd to the matching branch in onActivityResult.
     */
    int requestCodeFindPwd = 999;


    SharedPreferences preferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setupTranslucentStatusBar();
        // Must follow setContentView so that the bound ids exist in the inflated layout.
        ButterKnife.bind(this);
        isDefaultLogin = this.getIntent().getBooleanExtra("isDefault", true);
        // Holds the app's shared preferences, read from the application instance rather than from
        // this activity.
        preferences = BLYApplication.getInstance().getSharedPreferences("eask",
                Context.MODE_PRIVATE);

    }


    @Override
    public void onBackPressed() {
        closeWithAnimation();
    }

    /**
     * One handler serves all three bound clicks. Ids not listed here fall through the switch and
     * do nothing.
     */
    @OnClick({R.id.iv_back, R.id.tv_login, R.id.tv_findpwd})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                closeWithAnimation();
                break;
            case R.id.tv_login:
                doLogin();
                break;
            case R.id.tv_findpwd:
                openFindPwd();
                break;
        }
    }


    /**
     * Checks run in order: empty phone, then phone format, then empty password, then the
     * in-progress guard, so only the first failure shows a toast. For example, an empty phone
     * field stops at the first check, and the format check never runs.
     */
    private void doLogin() {
        String phone = etPhone.getText().toString();
        if (phone.isEmpty()) {
            ToastUtil.showToastWithGravity("请输入手机号码", Gravity.CENTER);
            return;
        }


        if (!PhoneValidator.isPhoneNumber(phone)) {
            ToastUtil.showToastWithGravity("请输入正确的手机号码", Gravity.CENTER);
            return;
        }

        String pwd = etPwd.getText().toString();
        if (pwd.isEmpty()) {
            ToastUtil.showToastWithGravity("请输入密码", Gravity.CENTER);
            return;
        }

        if (loginInProgress)
            return;


        // The popup and the flag are set together, and both are cleared in onError and in the
        // delayed runnable.
        LoadingPopup.showLoading(LoginActivity.this);
        loginInProgress = true;


        // Hides the keyboard opened by the password field so it does not cover the loading popup.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etPwd.getWindowToken(), 0);

        // The phone is passed through DesUtil.encrypt and the password is sent as an MD5 hex
        // digest, never as plain text.
        String mstr = DesUtil.encrypt(phone);
        String pstr = Md5Util.md5Hex(pwd);


        // The r parameter carries the current time in milliseconds, so each request URL is
        // distinct.
        OkHttpUtils
                .post()
                .url("http://mobileapi.example/eask/User?fn=login&r=" + System.currentTimeMillis())
                .addParams("m", mstr)
                .addParams("p", pstr)
                .addParams("t", "0")
                .addParams("dt", "1")
                .build()
                .execute(new JsonCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        handleResponse((JSONObject) response, id);
                    }

                    // On a network or parse error, the popup is dismissed and the flag is reset at
                    // once, with no delay, so the user can retry.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        loginInProgress = false;
                        LoadingPopup.dismissLoading(LoginActivity.this);
                        ToastUtil.showToastWithGravity("登录失败，请稍后重试.", Gravity.CENTER);

                    }


                    public void handleResponse(final JSONObject response, int id) {
                        // The work is posted to the activity's Handler with a 100 ms delay. The
                        // popup is always dismissed and the flag always reset, even when the
                        // response is null, which then ends silently.
                        handler.postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        LoadingPopup.dismissLoading(LoginActivity.this);
                                        loginInProgress = false;

                                        if (response != null) {
                                            try {

                                                Logger.logDebugValue("login", response);

                                                // A result of 0 from checkResponse means success.
                                                // Any other value shows the server's "error" field.
                                                // A missing field makes getString throw, and the
                                                // catch below only prints the stack trace.
                                                if (ResponseUtil.checkResponse(LoginActivity.this, response) == 0) {
                                                    UserSession.saveFromJson(LoginActivity.this, response);
                                                    onLoginSuccess();
                                                } else {
                                                    ToastUtil.showToast(LoginActivity.this, response.getString("error"));
                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();

                                            }
                                        }
                                    }
                                }
                                , 100);
                    }
                });


    }


    /**
     * The no-argument constructor ties the Handler to the thread that builds the activity, so the
     * posted runnables run on that thread's looper.
     */
    Handler handler = new Handler();

    /**
     * Always sends the login-OK broadcast first. User type 0 opens DefaultActivity. Any other type
     * sends the close-before broadcast, and it also opens MainActivity only when isDefaultLogin is
     * true. The finish at the end runs on every branch.
     */
    private void onLoginSuccess() {
        this.sendBroadcast(new Intent("com.telvivia.eask.LOGIN_OK"));
        if (isDefaultLogin) {
            if (UserSession.userType == 0) {
                startDefaultActivity(false);
            } else {
                this.sendBroadcast(new Intent("com.telvivia.mamiso.LOGIN_OK_CLOSE_BEFORE"));
                startMainActivity();
            }
        } else {
            if (UserSession.userType == 0) {
                startDefaultActivity(false);
            } else {

                this.sendBroadcast(new Intent("com.telvivia.mamiso.LOGIN_OK_CLOSE_BEFORE"));
            }
        }


        finish();

    }


    /**
     * The flag is passed on as the "isCloseBeforeLogin" extra, and both callers here pass false.
     */
    private void startDefaultActivity(boolean isCloseBeforeLogin) {
        finish();
        Intent intent = new Intent(LoginActivity.this, DefaultActivity.class);
        intent.putExtra("isCloseBeforeLogin", isCloseBeforeLogin);
        startActivity(intent);

        AnalyticsHelper.onEvent(this, "4");

        // Overrides the transition after startActivity, so the new screen slides in from the
        // right.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    private void startMainActivity() {
        finish();
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

        AnalyticsHelper.onEvent(this, "10");
    }

    /**
     * Starts the find-password screen for a result under requestCodeFindPwd, which
     * onActivityResult uses to match its reply.
     */
    private void openFindPwd() {
        startActivityForResult(new Intent(this, FindPwdActivity.class), requestCodeFindPwd);

        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Used by both the back button and the back icon, and it plays the reverse slide of the
     * forward transitions.
     */
    private void closeWithAnimation() {
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All three conditions must hold: the matching request code, RESULT_OK, and non-null data.
        // Otherwise the result is ignored.
        if (requestCode == requestCodeFindPwd) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    final String pwd = data.getStringExtra("pwd");
                    final String phone = data.getStringExtra("phone");
                    // The "phone" and "pwd" extras are posted as received, without the encrypt and
                    // digest steps used in doLogin. No loading popup is shown for this request.
                    OkHttpUtils
                            .post()
                            .url("http://mobileapi.example/eask/User?fn=login&r=" + System.currentTimeMillis())
                            .addParams("m", phone)
                            .addParams("p", pwd)
                            .addParams("t", "0")
                            .addParams("dt", "1")
                            .build()
                            .execute(new JsonCallback() {
                                @Override
                                public void onResponse(Object response, int id) {
                                    handleResponse((JSONObject) response, id);
                                }

                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    loginInProgress = false;
                                    ToastUtil.showToastWithGravity("登录失败，请稍后重试.", Gravity.CENTER);

                                }


                                // Unlike doLogin, the flag is reset immediately, and only a
                                // successful result is deferred to the Handler.
                                public void handleResponse(final JSONObject response, int id) {
                                    loginInProgress = false;

                                    if (response != null) {
                                        try {

                                            Logger.logDebugValue("User?fn=login", response);

                                            if (ResponseUtil.checkResponse(LoginActivity.this, response) == 0) {

                                                // Saving the session and routing run 200 ms later on
                                                // the Handler's thread, and take the same
                                                // onLoginSuccess path as a normal login.
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        UserSession.saveFromJson(LoginActivity.this, response);
                                                        onLoginSuccess();
                                                    }
                                                }, 200);

                                            } else {
                                                ToastUtil.showToast(LoginActivity.this, response.getString("error"));
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();

                                        }
                                    }
                                }
                            });

                }
            }
        }
    }
}
