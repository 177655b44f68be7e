/*
 * Second registration step: it checks the SMS code the user types, then registers the account. The
 * intent supplies the phone, password, platform, openid, nick, invite code and an already issued
 * code, and onCreate starts a 60-second resend countdown at once. The send-code label resends
 * through sendVerifyCode, which replaces verifyCode and restarts the countdown, and a main-thread
 * Handler drives that countdown. register compares the typed code with verifyCode locally, then
 * posts the registration. On success it saves the login through UserSession, broadcasts login
 * events and picks the next screen from isDefault and UserSession.userType.
 */
package com.telvivia.eask.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telvivia.eask.R;
import com.telvivia.eask.callback.JsonCallback;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.util.AnalyticsHelper;
import com.telvivia.eask.util.DesUtil;
import com.telvivia.eask.util.JsonUtil;
import com.telvivia.eask.util.LoadingPopup;
import com.telvivia.eask.util.Logger;
import com.telvivia.eask.util.Md5Util;
import com.telvivia.eask.util.ResponseUtil;
import com.telvivia.eask.util.ToastUtil;
import com.device.util.DeviceUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

import org.json.JSONObject;

public class RegisterNextActivity extends BaseActivity {

    @Bind(R.id.et_code)
    EditText etCode;
    @Bind(R.id.tv_send_code)
    TextView tvSendCode;
    /**
     * Taken from the intent (default true) and read only after a successful registration, to
     * choose between the two navigation branches.
     */
    private boolean isDefault = true;

    /**
     * Starts as the intent's "code" and is overwritten by the decrypted code after each successful
     * resend; register accepts input only if it equals the current value.
     */
    private String verifyCode = "";
    private String phone = "";
    /**
     * The DES-encrypted phone is what both requests send as "m"; it stays empty when the phone is
     * empty.
     */
    private String encryptedPhone = "";
    private String password = "";
    private String encryptedPassword = "";
    private String nick = "";
    private String openId = "";
    private String inviteCode = "";
    private int platform = 0;

    String[] reservedNicknames = new String[]{"小e", "管理员", "客服", "e问答"};

    /**
     * Focus is requested first so that the forced soft input attaches to etCode.
     */
    private void showSoftKeyboard(){
        Logger.logDebug(this, "showSoftKeyboard");

        etCode.requestFocus();

        InputMethodManager inputMgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.showSoftInput(etCode, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Hides the keyboard through the decor view's window token when the window has one, then again
     * through etCode's token, so it closes whichever view holds input.
     */
    private void hideSoftKeyboard(){
        View view = getWindow().peekDecorView();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        inputManager.hideSoftInputFromWindow(etCode.getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_next);

        setupTranslucentStatusBar();
        ButterKnife.bind(this);

        Intent intent = getIntent();
        // Missing extras fall back to true and 0 here; string extras may come back null and are
        // normalized below.
        this.isDefault = intent.getBooleanExtra("isDefault", true);
        this.verifyCode = intent.getStringExtra("code");

        this.phone = intent.getStringExtra("phone");
        this.platform = intent.getIntExtra("plat", 0);
        this.openId = intent.getStringExtra("openid");
        this.inviteCode = intent.getStringExtra("yqcode");
        // Null extras become empty strings so that later string calls and request params never
        // receive null.
        if( this.inviteCode == null ) this.inviteCode = "";

        if( this.openId == null )
            this.openId = "";
        this.nick = intent.getStringExtra("nick");
        if( this.nick == null )
            this.nick = "";

        // The phone extra must be present, because isEmpty is called on it directly.
        if( !this.phone.isEmpty() ){
            this.encryptedPhone = DesUtil.encrypt(this.phone);
        }

        this.password = intent.getStringExtra("pwd");
        if( !this.phone.isEmpty() ){
            this.encryptedPassword = Md5Util.md5Hex(this.password);
        }

        // The intent already carries an issued code, so the label starts in the hint colour with
        // sendingCode true and stays disabled until the first countdown ends.
        tvSendCode.setTextColor(getResources().getColor(R.color.textHint));
        sendingCode = true;
        handler.sendEmptyMessage(countdownMessage);

        // Posted 100 ms later instead of being called directly, so it runs after onCreate has
        // returned and the layout is in place.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftKeyboard();
            }
        }, 100);
    }

    @OnClick({R.id.tv_send_code, R.id.tv_register_now, R.id.iv_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finishWithAnim();
                break;
            case R.id.tv_send_code:
                sendVerifyCode();
                break;
            case R.id.tv_register_now:
                register();
                break;

        }
    }

    /**
     * The only message what value the handler acts on; each tick re-posts itself one second later.
     */
    final int countdownMessage = 1010;
    /**
     * Seconds left before resending is allowed; it is decremented before display, so 60 shows 59s
     * first, and after 59 more ticks the value reaches 0.
     */
    int countdown = 60;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case countdownMessage:
                    countdown--;
                    if( countdown == 0 ){
                        // Drops any tick still queued so the chain stops. The label switches back
                        // to the link colour and sendingCode is cleared, which lets sendVerifyCode
                        // run again.
                        removeMessages(countdownMessage);
                        tvSendCode.setTextColor(getResources().getColor(R.color.link));
                        tvSendCode.setText("重新获取");
                        tvSendCode.setTag(null);
                        sendingCode = false;
                    }
                    else{
                        tvSendCode.setText(countdown + "s");
                        sendEmptyMessageDelayed(countdownMessage, 1000);
                    }
                    break;
            }
        }
    };

    /**
     * Blocks sendVerifyCode while a request or countdown is active. It is set before the request
     * and cleared only by a request failure, a server error, a parse exception or the countdown
     * reaching 0.
     */
    private boolean sendingCode = false;
    private void sendVerifyCode(){

        if(sendingCode)
            return;
        sendingCode = true;

        String url = "http://mobileapi.example/eask/User?fn=mcode";

        // "m" carries the encrypted phone, not the plain one.
        OkHttpUtils.post()
                .url(url)
                .addParams("m", encryptedPhone)
                .addParams("r", "1")   // r = 1 注册
                .build()
                .execute(new JsonCallback() {
                    @Override
                    public void onResponse(JSONObject response, int id) {
                        handleResponse(response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a network failure the flag is cleared without a countdown, so the
                        // user can retry at once.
                        sendingCode = false;
                        ToastUtil.showToastWithGravity("获取验证码失败，请稍后重试.", Gravity.CENTER);
                    }

                    public void handleResponse(JSONObject response, int id) {
                        if( response != null){
                            Logger.logDebugValue(this , response);
                            try {
                                // A return of 0 means success; any other value takes the error
                                // branch, which shows the server's "error" text.
                                int error = ResponseUtil.checkResponse(RegisterNextActivity.this, response);
                                if( error == 0 ) {
                                    // getString throws if "c" is missing, which lands in the catch
                                    // below and re-enables sending.
                                    String encryptCode = response.getString("c");
                                    verifyCode = DesUtil.decrypt(encryptCode);

                                    // Pending ticks are removed before the reset so only one chain
                                    // runs; two chains would decrement twice a second.
                                    handler.removeMessages(countdownMessage);
                                    countdown = 60;
                                    tvSendCode.setTextColor(getResources().getColor(R.color.textHint));
                                    handler.sendEmptyMessage(countdownMessage);
                                }
                                else{
                                    sendingCode = false;
                                    ToastUtil.showToast(JsonUtil.optString(response, "error"));
                                }

                            } catch (Exception e) {
                                sendingCode = false;
                                e.printStackTrace();
                            }
                        }
                    }

                });
    }

    /**
     * Blocks repeated register submits while a registration request is in flight.
     */
    boolean registering = false;
    private void register(){
        if(registering)
            return;

        // The input is trimmed, so " 1234 " matches a stored "1234".
        String code = etCode.getText().toString().trim();
        if( code.isEmpty() ){
            ToastUtil.showToast("请输入验证码");
            return;
        }

        // Exact string comparison against the stored code; a mismatch returns before any network
        // call or loading popup.
        if( !verifyCode.equals(code) ){
            ToastUtil.showToast("您输入的验证码不正确");
            return;
        }

        // Set only after local validation passes, so a typo does not leave registration blocked.
        registering = true;
        LoadingPopup.showLoading(this);
        // If the device id lookup throws, an empty string is sent as "c".
        String deviceId = "";
        try {
            deviceId = DeviceUtils.getDeviceId(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "http://mobileapi.example/eask/User?fn=register";
        Logger.logDebug("btnRegisterClick", platform + "," + nick );
        // "p" is the MD5 hex of the password, "t" the platform number, "tn" the nick, "tk" the
        // openid, "s" and "b" come from UserSession, and "dt" is fixed at "1".
        OkHttpUtils.post()
                .url(url)
                .addParams("m", encryptedPhone)
                .addParams("p", encryptedPassword)
                .addParams("t", ""+platform)
                .addParams("tn", nick)
                .addParams("tk", openId)
                .addParams("s", UserSession.userType + "" )
                .addParams("b", UserSession.babyBirth + "" )
                .addParams("iv", inviteCode) // 邀请码
                .addParams("c", deviceId) // 设备编号
                .addParams("dt",  "1")
                .build()
                .execute(new JsonCallback() {
                    @Override
                    public void onResponse(JSONObject response, int id) {
                        handleResponse(response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The flag is cleared and the popup dismissed so the user can submit again
                        // after a failure.
                        registering = false;
                        LoadingPopup.dismissLoading(RegisterNextActivity.this);
                        ToastUtil.showToastWithGravity("注册失败，请稍后重试.", Gravity.CENTER);
                    }

                    public void handleResponse(JSONObject response, int id) {
                        // Cleared before parsing, so any reply, success or error, allows another
                        // attempt.
                        registering = false;
                        LoadingPopup.dismissLoading(RegisterNextActivity.this);

                        try {
                            if( response != null){
                                Logger.logDebugValue(this , response);
                                int error = ResponseUtil.checkResponse(RegisterNextActivity.this, response);
                                if( error == 0 ) {
                                    sendBroadcast(new Intent("com.telvivia.eask.LOGIN_OK"));
                                    RegisterNextActivity.this.setResult(RESULT_OK);//注册成功

                                    Logger.logDebugValue("User?fn=register", response);
                                    // Stores the token, nick, uid and invite value from the
                                    // response together with the plain phone entered earlier.
                                    UserSession.saveLogin(RegisterNextActivity.this, JsonUtil.optString(response, "token"), phone, JsonUtil.optString(response, "nick"), JsonUtil.optInt(response, "uid"), JsonUtil.optString(response, "iv"));

                                    hideSoftKeyboard();
                                    //隐藏注册页
                                    sendBroadcast(new Intent("com.telvivia.mamiso.LOGIN_OK_CLOSE_BEFORE"));

                                    // With isDefault, userType 0 opens DefaultActivity and other
                                    // types open MainActivity, and the screen closes with the
                                    // slide animation.
                                    if( isDefault ){
                                        if( UserSession.userType == 0 ){
                                            startActivity(new Intent(RegisterNextActivity.this, DefaultActivity.class));
                                            AnalyticsHelper.onEvent(RegisterNextActivity.this, "4");
                                        }
                                        else{
                                            startActivity(new Intent(RegisterNextActivity.this, MainActivity.class));
                                            AnalyticsHelper.onEvent(RegisterNextActivity.this, "10");
                                        }
                                        RegisterNextActivity.this.finishWithAnim();
                                    }
                                    else{
                                        // Without isDefault, userType 0 opens DefaultActivity with
                                        // isDefault false and isShowLogin true, other types
                                        // broadcast LOGIN_OK, and the screen closes without the
                                        // custom animation.
                                        if( UserSession.userType == 0 )
                                        {
                                            Intent i = new Intent(RegisterNextActivity.this, DefaultActivity.class);
                                            i.putExtra("isDefault", false);
                                            i.putExtra("isShowLogin", true);
                                            startActivity(i);
                                            AnalyticsHelper.onEvent(RegisterNextActivity.this, "4");
                                        }
                                        else{
                                            sendBroadcast(new Intent("com.telvivia.eask.LOGIN_OK"));
                                        }
                                        RegisterNextActivity.this.finish();
                                    }
                                }
                                else{
                                    ToastUtil.showToastWithGravity(JsonUtil.optString(response, "error"), Gravity.CENTER);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    /**
     * overridePendingTransition is called right after finish so the exit uses the left-in,
     * right-out slide instead of the default.
     */
    private void finishWithAnim(){
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }


}
