/*
 * Second step of password recovery: it takes a phone, a new password and a verification code from
 * the launching intent, lets the user type the code and submit, and returns the encrypted phone
 * and hashed password to the caller. The typed code is compared locally with correctCode, which a
 * resend request replaces. A 60-second countdown on countdownHandler starts at creation and after
 * each successful resend, and while it runs or a resend request is pending, sendingCode blocks
 * further resends.
 */
package com.telvivia.eask.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telvivia.eask.R;
import com.telvivia.eask.callback.JsonCallback;
import com.telvivia.eask.util.DesUtil;
import com.telvivia.eask.util.JsonUtil;
import com.telvivia.eask.util.LoadingPopup;
import com.telvivia.eask.util.Logger;
import com.telvivia.eask.util.Md5Util;
import com.telvivia.eask.util.ResponseUtil;
import com.telvivia.eask.util.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

import org.json.JSONObject;

public class FindPwd2Activity extends BaseActivity {
    @Bind(R.id.et_code)
    EditText etCode;
    @Bind(R.id.tv_send_code)
    TextView tvSendCode;

    /**
     * Expected code, first from the "code" extra and later decrypted from a resend response.
     */
    private String correctCode = "";
    private String phone = "";
    private String password = "";
    /**
     * Output of DesUtil.encrypt(phone), sent as parameter m; it stays empty when no phone extra is
     * given.
     */
    private String encryptedPhone = "";

    final int MSG_COUNTDOWN = 1010;
    /**
     * Seconds until a resend is allowed. Each MSG_COUNTDOWN decrements it first, so from 60 the
     * button reads "59s" at once and unlocks after 59 more one-second ticks.
     */
    int countdown = 60;
    // Counts the resend button down once per second until it can be used again
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_COUNTDOWN: {
                    countdown--;
                    // At zero no new tick is queued and removeMessages drops any stray one;
                    // clearing sendingCode is what re-enables sendVerifyCode.
                    if (countdown == 0) {
                        removeMessages(MSG_COUNTDOWN);
                        tvSendCode.setTextColor(getResources().getColor(R.color.link));
                        tvSendCode.setText("重新获取");
                        tvSendCode.setTag(null);
                        sendingCode = false;
                    } else {
                        // Otherwise the remaining seconds are shown and the next tick is queued,
                        // so only one tick is pending at a time.
                        tvSendCode.setText(countdown + "s");
                        sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_next);
        ButterKnife.bind(this);
        setupTranslucentStatusBar();

        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        if (phone != null && !phone.isEmpty())
            encryptedPhone = DesUtil.encrypt(phone);
        password = intent.getStringExtra("pwd");
        correctCode = intent.getStringExtra("code");

        tvSendCode.setTextColor(getResources().getColor(R.color.textHint));
        // A code came with the intent, so resending is blocked from the start until the countdown
        // reaches zero.
        sendingCode = true;
        countdownHandler.sendEmptyMessage(MSG_COUNTDOWN);
    }

    @OnClick({R.id.iv_back, R.id.tv_send_code, R.id.tv_register_now})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                closeActivity();
                break;
            case R.id.tv_send_code:
                sendVerifyCode();
                break;
            case R.id.tv_register_now:
                submitNewPassword();
                break;
        }
    }

    private boolean sendingCode = false;
    private void sendVerifyCode() {
        // The flag is set before the request, so a second tap while it runs is ignored; a network
        // error or a nonzero result clears it to allow a retry.
        if (!sendingCode) {
            sendingCode = true;
            LoadingPopup.showLoading(this);
            OkHttpUtils.post().url("http://mobileapi.app.example/eask/User?fn=mcode").addParams("m", encryptedPhone).build().execute(new JsonCallback() {
                @Override
                public void onResponse(Object response, int id) {
                    handleResponse((JSONObject) response, id);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    LoadingPopup.dismissLoading(FindPwd2Activity.this);
                    sendingCode = false;
                    ToastUtil.showToastWithGravity("获取验证码失败，请稍后重试.", Gravity.CENTER);
                }

                public void handleResponse(JSONObject json, int id) {
                    LoadingPopup.dismissLoading(FindPwd2Activity.this);
                    if (json != null) {
                        Logger.logDebugValue(this, json);
                        try {
                            // A result of 0 means success here: the new code replaces correctCode
                            // and the countdown restarts from 60, with any pending tick removed
                            // first so that two tick chains never run at once.
                            int code = ResponseUtil.checkResponse(FindPwd2Activity.this, json);
                            if (code == 0) {
                                String msg = json.getString("c");
                                correctCode = DesUtil.decrypt(msg);
                                Logger.logDebug(this, "验证码：" + correctCode);
                                countdownHandler.removeMessages(MSG_COUNTDOWN);
                                countdown = 60;
                                tvSendCode.setTextColor(getResources().getColor(R.color.textHint));
                                countdownHandler.sendEmptyMessage(MSG_COUNTDOWN);
                            } else {
                                sendingCode = false;
                                ToastUtil.showToast(JsonUtil.optString(json, "error"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    boolean registering = false;
    private void submitNewPassword() {
        // registering ignores further taps until the response or the error arrives.
        if (!registering) {
            boolean canSend = true;
            String code = etCode.getText().toString().trim();
            if (code.isEmpty()) {
                canSend = false;
                ToastUtil.showToast("请输入验证码");
            } else if (!correctCode.equals(code)) {
                canSend = false;
                ToastUtil.showToast("您输入的验证码不正确");
            }

            if (canSend) {
                registering = true;
                // The password is hashed with Md5Util.md5Hex before sending, and the same hash is
                // returned to the caller.
                final String pwd = Md5Util.md5Hex(password);
                OkHttpUtils.post().url("http://mobileapi.app.example/eask/User?fn=findpw").addParams("m", encryptedPhone).addParams("p", pwd).build().execute(new JsonCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        handleResponse((JSONObject) response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        registering = false;
                        ToastUtil.showLongToast("请求服务器失败");
                    }

                    public void handleResponse(JSONObject json, int id) {
                        // The countdown stops once any response arrives, whether or not the reset
                        // succeeded.
                        countdownHandler.removeMessages(MSG_COUNTDOWN);
                        registering = false;
                        int code = ResponseUtil.checkResponse(FindPwd2Activity.this, json);
                        if (code == 0) {
                            ToastUtil.showToast("设置密码成功");
                            // The caller receives the encrypted phone under "phone" and the hash
                            // under "pwd" with RESULT_OK; on failure no result is set and the
                            // screen stays open.
                            Intent i = new Intent();
                            i.putExtra("phone", encryptedPhone);
                            i.putExtra("pwd", pwd);
                            setResult(RESULT_OK, i);
                            finish();
                        } else {
                            ToastUtil.showLongToast(JsonUtil.optString(json, "error"));
                        }
                    }
                });
            }
        }
    }

    private void closeActivity() {
        finish();
        overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
    }
}
