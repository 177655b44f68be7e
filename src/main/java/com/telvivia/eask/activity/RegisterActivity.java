/*
 * Registration screen: it checks the phone, password and optional invite code locally, then posts
 * the encrypted phone to request a verification code. On success it hands the decrypted code and
 * the inputs to RegisterNextActivity, and closes when that returns RESULT_OK. Both text fields
 * share a clear-icon pattern kept in sync by focus, touch and text listeners. If the server
 * reports the number already exists, a dialog offers password recovery, whose result triggers a
 * login request and then navigation based on UserSession.userType. The isOnly and isDefault extras
 * from the launching intent shape the close behaviour and the route after login.
 */
package com.telvivia.eask.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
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
import com.telvivia.eask.util.ToastUtil;
import com.telvivia.eask.util.AnalyticsHelper;
import com.telvivia.eask.util.TouchAreaUtil;
import com.telvivia.eask.util.DensityUtil;
import com.telvivia.eask.util.DesUtil;
import com.telvivia.eask.util.JsonUtil;
import com.telvivia.eask.util.Logger;
import com.telvivia.eask.util.LoadingPopup;
import com.telvivia.eask.util.ResponseUtil;
import com.telvivia.eask.util.PhoneValidator;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
    /**
     * Request code for RegisterNextActivity; onActivityResult matches on it to finish this screen.
     */
    public static int REQUEST_CODE_REGISTER = 888;

    /**
     * Read from the "isDefault" extra (default true), forwarded to the next step and used by
     * navigateAfterLogin to pick a route.
     */
    boolean isDefault = true;

    /**
     * Decrypted "c" value from a successful code response, forwarded as the "code" extra.
     */
    private String verifyCode = "";

    /**
     * DesUtil output for phone, sent as request parameter "m".
     */
    private String encryptedPhone = "";

    /**
     * Trimmed field values captured by submitRegister and later forwarded by goToNextStep.
     */
    private String phone = "";
    private String pwd = "";
    private String inviteCode = "";
    /**
     * From the "only" extra: it picks the close icon over the arrow, suppresses the slide-out
     * animation, and makes the dialog's login button open BeforeLoginActivity.
     */
    private boolean isOnly = false;

    @Bind(R.id.iv_back)
    ImageView ivBack;
    @Bind(R.id.et_phone)
    EditText etPhone;
    @Bind(R.id.et_pwd)
    EditText etPwd;
    @Bind(R.id.tv_register_now)
    TextView tvRegisterNow;
    @Bind(R.id.rl_main)
    RelativeLayout rl_main;
    @Bind(R.id.cb_code)
    CheckBox cb_code;
    @Bind(R.id.et_code)
    EditText et_code;

    /**
     * Bounded to 16 dp squares in onCreate; setCompoundDrawables draws drawables at their existing
     * bounds, so unbounded icons would not appear.
     */
    Drawable pwdIcon, phoneIcon, clearIcon;
    /**
     * Set before the code request and cleared in both callbacks; while true, further register taps
     * are ignored.
     */
    boolean isRequesting = false;
    /**
     * Created with the activity, so its delayed runnables run on the activity's thread.
     */
    Handler handler = new Handler();
    /**
     * Distinguishes FindPwdActivity's result from the registration result.
     */
    int REQUEST_CODE_FIND_PWD = 999;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        setupTranslucentStatusBar();

        // Must follow setContentView, since binding looks up views in the inflated layout; the
        // view fields stay null until then.
        ButterKnife.bind(this);

        // Pan mode shifts the window to keep the focused field visible instead of resizing the
        // layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        isOnly = getIntent().getBooleanExtra("only", false);
        if (isOnly) {
            ivBack.setImageResource(R.drawable.guanbi);
        } else {
            ivBack.setImageResource(R.drawable.primary_left_arrow);
        }

        int space = DensityUtil.dp2px(this, 20.0F);
        // Enlarges the back icon's touch target by 20 dp on every side.
        TouchAreaUtil.setExpandedTouchArea(ivBack, space, space, space, space);

        isDefault = getIntent().getBooleanExtra("isDefault", true);

        // Loaded through the application's resources rather than the activity's.
        clearIcon = BLYApplication.getInstance().getResources().getDrawable(R.drawable.shurukuang_shanchu);
        pwdIcon = BLYApplication.getInstance().getResources().getDrawable(R.drawable.pwd_drawble);
        phoneIcon = BLYApplication.getInstance().getResources().getDrawable(R.drawable.phone_drawble);

        if (clearIcon != null) {
            clearIcon.setBounds(0, 0, DensityUtil.dp2px(getApplicationContext(), 16), DensityUtil.dp2px(getApplicationContext(), 16));
        }
        if (pwdIcon != null) {
            pwdIcon.setBounds(0, 0, DensityUtil.dp2px(getApplicationContext(), 16), DensityUtil.dp2px(getApplicationContext(), 16));
        }
        if (phoneIcon != null) {
            phoneIcon.setBounds(0, 0, DensityUtil.dp2px(getApplicationContext(), 16), DensityUtil.dp2px(getApplicationContext(), 16));
        }

        etPwd.setCompoundDrawables(pwdIcon, null, null, null); //设置左图标
        // The clear icon shows only while the field has focus and text; losing focus always
        // removes it.
        etPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!etPwd.getText().toString().isEmpty()) {
                        etPwd.setCompoundDrawables(pwdIcon, null, clearIcon, null);
                    } else {
                        etPwd.setCompoundDrawables(pwdIcon, null, null, null);
                    }
                } else {
                    etPwd.setCompoundDrawables(pwdIcon, null, null, null);
                }
            }
        });
        // A touch counts as a tap on the clear icon when x falls within the icon width plus 20 px
        // of the right edge. For example, a 600 px wide field with a 48 px icon accepts x from 532
        // to 600. The event is rewritten to ACTION_CANCEL and false is returned, so the EditText
        // still receives it but treats it as a cancel.
        etPwd.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                String str = etPwd.getText().toString();
                // Nothing happens on an empty field, where no clear icon is shown.
                if (str != null && !str.isEmpty()) {
                    Drawable drawableRight = clearIcon;
                    Rect rect = drawableRight.getBounds();
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    if (x >= (etPwd.getWidth() - rect.width() - 20)
                            && x <= etPwd.getWidth()
                            && y >= 0
                            && y <= etPwd.getHeight()) {
                        etPwd.setText("");
                        etPwd.setCompoundDrawables(pwdIcon, null, null, null);
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        etPwd.requestFocus();
                    }
                }
                return false;
            }
        });
        // Updates the icon while typing: any non-empty text shows the clear icon, and clearing the
        // text removes it.
        etPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String str = editable.toString();
                if (!str.isEmpty()) {
                    etPwd.setCompoundDrawables(pwdIcon, null, clearIcon, null);
                } else {
                    etPwd.setCompoundDrawables(pwdIcon, null, null, null);
                }
            }
        });

        // Mirrors the password field: the same focus, touch and text listeners, with the phone
        // icon on the left.
        etPhone.setCompoundDrawables(phoneIcon, null, null, null); //设置左图标
        etPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!etPhone.getText().toString().isEmpty()) {
                        etPhone.setCompoundDrawables(phoneIcon, null, clearIcon, null);
                    } else {
                        etPhone.setCompoundDrawables(phoneIcon, null, null, null);
                    }
                } else {
                    etPhone.setCompoundDrawables(phoneIcon, null, null, null);
                }
            }
        });
        etPhone.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                String str = etPhone.getText().toString();
                if (str != null && !str.isEmpty()) {
                    Drawable drawableRight = clearIcon;
                    Rect bounds = drawableRight.getBounds();
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    // Same hit test as the password field: icon width plus a 20 px margin from the
                    // right edge, over the full height.
                    if (x >= (etPhone.getWidth() - bounds.width() - 20)
                            && x <= etPhone.getWidth()
                            && y >= 0
                            && y <= etPhone.getHeight()) {
                        etPhone.setText("");
                        etPhone.setCompoundDrawables(phoneIcon, null, null, null);
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        etPhone.requestFocus();
                    }
                }
                return false;
            }
        });
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String str = editable.toString();
                if (!str.isEmpty()) {
                    etPhone.setCompoundDrawables(phoneIcon, null, clearIcon, null);
                } else {
                    etPhone.setCompoundDrawables(phoneIcon, null, null, null);
                }
            }
        });
    }

    /**
     * Hides the keyboard after finish() is requested. The slide-right animation applies only when
     * not isOnly, so the close-icon variant uses the default transition.
     */
    private void closeWithAnimation() {
        finish();
        hideKeyboard();
        if (!isOnly) {
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }

    /**
     * Back goes through the same close path, so the keyboard and animation rules match the back
     * icon.
     */
    @Override
    public void onBackPressed() {
        closeWithAnimation();
    }

    @OnClick({R.id.iv_back, R.id.tv_register_now, R.id.cb_code})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                closeWithAnimation();
                break;
            case R.id.tv_register_now:
                submitRegister();
                break;
            case R.id.cb_code:
                toggleCodeVisibility();
                break;
        }
    }


    /**
     * Follows the checkbox state after the click. Hiding the field keeps its text, and
     * submitRegister reads et_code whether it is visible or not.
     */
    private void toggleCodeVisibility() {
        if (cb_code.isChecked()) {
            et_code.setVisibility(View.VISIBLE);
        } else {
            et_code.setVisibility(View.GONE);
        }
    }

    /**
     * Checks run in order (non-empty phone, PhoneValidator, non-empty password, length of at least
     * 6), and the first failure shows a centered toast and stops. Values are trimmed first, so "
     * abc12 " is 5 characters and is rejected as too short. Only when all pass is a request sent.
     */
    private void submitRegister() {
        phone = etPhone.getText().toString().trim();
        if (!phone.isEmpty()) {
            if (PhoneValidator.isPhoneNumber(phone)) {
                pwd = etPwd.getText().toString().trim();
                if (!pwd.isEmpty()) {
                    if (pwd.length() >= 6) {
                        inviteCode = et_code.getText().toString().trim();
                        // A tap while a request is pending does nothing, not even a toast.
                        if (!isRequesting) {
                            // Clearing focus fires the focus listeners, which remove the clear
                            // icons.
                            etPhone.clearFocus();
                            etPwd.clearFocus();
                            isRequesting = true;
                            LoadingPopup.showLoading(this);
                            hideKeyboard();
                            // The phone is sent only in DesUtil-encrypted form; "r" is always "1"
                            // for this request.
                            encryptedPhone = DesUtil.encrypt(phone);
                            OkHttpUtils
                                    .post()
                                    .url("http://mobileapi.service.example/eask/User?fn=mcode")
                                    .addParams("m", encryptedPhone)
                                    .addParams("r", "1")
                                    .build()
                                    .execute(new JsonCallback() {
                                        @Override
                                        public void onResponse(Object response, int id) {
                                            // Assumes JsonCallback delivers a JSONObject; any
                                            // other type would fail this cast.
                                            JSONObject responseObj = (JSONObject) response;
                                            handleResponse(responseObj, id);
                                        }

                                        @Override
                                        public void onError(Call call, Exception e, int id) {
                                            LoadingPopup.dismissLoading(RegisterActivity.this);
                                            isRequesting = false;
                                            ToastUtil.showToastWithGravity("获取验证码失败，请稍后重试.", Gravity.CENTER);
                                        }

                                        // Dismisses the loading popup and resets isRequesting
                                        // first, so every outcome, including a null body,
                                        // re-enables submit. A check result of 0 means success and
                                        // leads to the next step. An "exist" error opens the
                                        // already-registered dialog, and any other error text is
                                        // toasted. A missing "c" makes getString throw, which is
                                        // caught and printed, leaving the user on this screen.
                                        public void handleResponse(JSONObject responseObj, int id) {
                                            LoadingPopup.dismissLoading(RegisterActivity.this);
                                            isRequesting = false;
                                            if (responseObj != null) {
                                                Logger.logDebugValue(this, responseObj);
                                                try {
                                                    int errorCode = ResponseUtil.checkResponse(RegisterActivity.this, responseObj);
                                                    if (errorCode == 0) {
                                                        String c = responseObj.getString("c");
                                                        verifyCode = DesUtil.decrypt(c);

                                                        //跳转到注册下一步界面
                                                        goToNextStep();
                                                    } else {
                                                        String errorStr = JsonUtil.optString(responseObj, "error");
                                                        if ("exist".equals(errorStr)) {
                                                            showRegisteredDialog();
                                                        } else {
                                                            ToastUtil.showToast(errorStr);
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                        }
                    } else {
                        ToastUtil.showToastWithGravity("密码至少需要6位", Gravity.CENTER);
                    }
                } else {
                    ToastUtil.showToastWithGravity("请输入密码", Gravity.CENTER);
                }
            } else {
                ToastUtil.showToastWithGravity("请输入正确的手机号码", Gravity.CENTER);
            }
        } else {
            ToastUtil.showToastWithGravity("请输入手机号码", Gravity.CENTER);
        }
    }
    /**
     * peekDecorView returns null before the window's decor exists, in which case there is nothing
     * to hide.
     */
    private void hideKeyboard() {
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    /**
     * Passes every captured value to RegisterNextActivity and waits for its result. The fields are
     * blanked 500 ms later through the handler, so they are empty if the user comes back.
     */
    private void goToNextStep() {
        Intent intent = new Intent(this, RegisterNextActivity.class);
        intent.putExtra("isDefault", isDefault);
        intent.putExtra("code", verifyCode);
        intent.putExtra("phone", phone);
        intent.putExtra("pwd", pwd);
        intent.putExtra("yqcode", inviteCode);
        startActivityForResult(intent, REQUEST_CODE_REGISTER);
        // Records an analytics event for entering the next step.
        AnalyticsHelper.onEvent(this, "3");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                etPhone.setText("");
                etPwd.setText("");
                et_code.setText("");
            }
        }, 500);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from the next step means registration finished, so this screen closes too;
        // other results leave it open.
        if (requestCode == REQUEST_CODE_REGISTER) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        } else if (requestCode == REQUEST_CODE_FIND_PWD) {
            // finish() is called before the login request, so the callbacks below run while the
            // activity is finishing.
            if (resultCode == RESULT_OK && data != null) {
                finish();

                // The local m holds the "pwd" extra and p holds the "phone" extra, so parameter
                // "m" receives the phone and "p" the password.
                String m = data.getStringExtra("pwd");
                String p = data.getStringExtra("phone");

                //登录
                OkHttpUtils
                        .post()
                        .url("http://mobileapi.service.example/eask/User?fn=login&r=" + System.currentTimeMillis())
                        .addParams("m", p)
                        .addParams("p", m)
                        .addParams("t", "0")
                        .addParams("dt", "1")
                        .build()
                        .execute(new JsonCallback() {
                            @Override
                            public void onResponse(Object response, int id) {
                                JSONObject responseObj = (JSONObject) response;
                                handleResponse(responseObj, id);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // A network failure only shows a toast; nothing else changes.
                                ToastUtil.showToastWithGravity("登录失败，请稍后重试.", Gravity.CENTER);
                            }

                            public void handleResponse(final JSONObject responseObj, int id) {
                                if (responseObj != null) {
                                    try {
                                        Logger.logDebugValue("User?fn=login", responseObj);

                                        int errorCode =
                                                ResponseUtil.checkResponse(RegisterActivity.this,
                                                        responseObj);
                                        if (errorCode == 0) {
                                            // After 200 ms the session is saved from the response,
                                            // then navigateAfterLogin runs; that order matters
                                            // because navigation reads UserSession.userType.
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    UserSession.saveFromJson(RegisterActivity.this,
                                                            responseObj);

                                                    navigateAfterLogin();
                                                }
                                            }, 200);
                                        } else {
                                            // getString throws when "error" is absent; the catch
                                            // below only prints it.
                                            ToastUtil.showToast(RegisterActivity.this,
                                                    responseObj.getString("error"));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });

            }
        }
    }

    /**
     * A userType of 0 always opens DefaultActivity, whatever isDefault is, and does not finish
     * here. Otherwise isDefault opens MainActivity, while the non-default case broadcasts
     * com.telvivia.eask.LOGIN_OK; both then finish.
     */
    private void navigateAfterLogin() {
        if (isDefault) {
            if (UserSession.userType == 0) {
                startDefaultActivity(false);
            } else {
                startMainActivity();
                finish();
            }
        } else {
            if (UserSession.userType == 0) {
                startDefaultActivity(false);
            } else {
                sendBroadcast(new Intent("com.telvivia.eask.LOGIN_OK"));
                finish();
            }
        }
    }
    /**
     * The flag is forwarded as "isCloseBeforeLogin"; the only caller here passes false. It also
     * records an analytics event.
     */
    private void startDefaultActivity(boolean closeBeforeLogin) {
        Intent intent = new Intent(this, DefaultActivity.class);
        intent.putExtra("isCloseBeforeLogin", closeBeforeLogin);
        startActivity(intent);
        AnalyticsHelper.onEvent(this, "4");
    }
    /**
     * Records an analytics event after starting MainActivity; the caller finishes this screen.
     */
    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        AnalyticsHelper.onEvent(this, "10");
    }
    /**
     * Its result arrives in onActivityResult under REQUEST_CODE_FIND_PWD and may start a login.
     */
    private void startFindPwdActivity() {
        Intent intent = new Intent(this, FindPwdActivity.class);
        startActivityForResult(intent, REQUEST_CODE_FIND_PWD);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
    /**
     * Shown when the server answers "exist". The positive button opens password recovery and keeps
     * this screen open for the result. The negative button closes the screen and, only when
     * isOnly, opens BeforeLoginActivity with isDefault set to false.
     */
    private void showRegisteredDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle("E问答");
        builder.setMessage("该手机已注册，你可以：");
        builder.setPositiveButton("找回密码", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startFindPwdActivity();
            }
        });
        builder.setNegativeButton("登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();

                if (isOnly) {
                    Intent intent = new Intent(RegisterActivity.this, BeforeLoginActivity.class);
                    intent.putExtra("isDefault", false);
                    startActivity(intent);
                }
            }
        });
        builder.show();
    }
    /**
     * Opens ProtolActivity without waiting for a result; this screen stays underneath.
     */
    public void showProtolActivity(View v){
        startActivity(new Intent(this,ProtolActivity.class));
    }
}
