/*
 * Collects a phone number, password and optional invite code for an account tied to a third-party
 * login, asks the server for an SMS verification code for that number, and on success hands
 * everything to RegisterNextActivity. onCreate reads the third-party identity from the launching
 * intent and wires clear icons onto the two text fields; the view binder routes taps to onClick,
 * which leads to submitRegister. The request callback either opens the next screen with the
 * decrypted code, offers password recovery or login when the number already exists, or shows the
 * server's error. The isSubmitting flag, set before the request and cleared in every callback
 * path, keeps a second request from starting while one is pending.
 */
package com.telvivia.eask.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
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
import com.telvivia.eask.util.AnalyticsHelper;
import com.telvivia.eask.util.DensityUtil;
import com.telvivia.eask.util.DesUtil;
import com.telvivia.eask.util.JsonUtil;
import com.telvivia.eask.util.LoadingPopup;
import com.telvivia.eask.util.Logger;
import com.telvivia.eask.util.PhoneValidator;
import com.telvivia.eask.util.ResponseUtil;
import com.telvivia.eask.util.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

import org.json.JSONObject;

public class OtherPlatformRegisterActivity extends BaseActivity  {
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
    /**
     * Invite-code field, shown or hidden by the cb_code checkbox; its text becomes inviteCode on
     * submit.
     */
    @Bind(R.id.et_code)EditText et_code;
    public static String registerOkAction = "com.telvivia.eask.REGISTER_OK";

    /**
     * Request code for RegisterNextActivity; onActivityResult closes this screen only for this
     * code together with RESULT_OK.
     */
    public static int registerNextRequestCode = 888;
    /**
     * Icons shared by both text fields; each gets 16dp bounds in onCreate because
     * setCompoundDrawables draws a drawable at its bounds, which start empty.
     */
    Drawable clearDrawable;
    Drawable pwdDrawable;
    Drawable phoneDrawable;
    SharedPreferences sharedPreferences;
    /**
     * The server's verification code after decryption, forwarded as the "code" extra.
     */
    private String verifyCode = "";
    //加密后的手机号
    private String encryptedPhone = "";
    private String phone = "";
    //密码
    private String password = "";
    private String inviteCode = "";

    private Handler handler = new Handler();
    private boolean isDefault = true;
    /**
     * Third-party identity from the launching intent, passed on unchanged to the next step;
     * platform is -1 when the "plat" extra is absent.
     */
    String openId;
   String nickname;
    int platform;
    /**
     * True from the moment a request is sent until its callback runs; submitRegister returns early
     * while it is set.
     */
    private boolean isSubmitting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_platform_register);
        setupTranslucentStatusBar();
        // Binding must follow setContentView, since the binder looks views up in the inflated
        // layout.
        ButterKnife.bind(this);
        Intent intent = getIntent();
        openId=intent.getStringExtra("openid");
        nickname=intent.getStringExtra("nick");
         platform=intent.getIntExtra("plat",-1);
        // isDefault is true when the extra is missing and is forwarded to the next screen as-is.
        isDefault=intent.getBooleanExtra("isDefault",true);
        sharedPreferences = BLYApplication.getInstance().getSharedPreferences("eask", Context.MODE_PRIVATE);
        clearDrawable = BLYApplication.getInstance().getResources().getDrawable(R.drawable.shurukuang_shanchu);
        pwdDrawable = BLYApplication.getInstance().getResources().getDrawable(R.drawable.pwd_drawble);
        phoneDrawable=BLYApplication.getInstance().getResources().getDrawable(R.drawable.phone_drawble);
        if (clearDrawable != null) {
            // On a density of 2.0, 16dp gives 32 by 32 pixels; the touch listeners below use this
            // width to locate the clear icon.
            clearDrawable.setBounds(0, 0, DensityUtil.dpToPx(getApplicationContext(), 16),
                    DensityUtil.dpToPx(getApplicationContext(), 16));
        }
        if (pwdDrawable != null) {
            pwdDrawable.setBounds(0, 0, DensityUtil.dpToPx(getApplicationContext(), 16),
                    DensityUtil.dpToPx(getApplicationContext(), 16));
        }
        if (phoneDrawable != null) {
            phoneDrawable.setBounds(0, 0, DensityUtil.dpToPx(getApplicationContext(), 16),
                    DensityUtil.dpToPx(getApplicationContext(), 16));
        }
        // Only the left icon shows at first; the clear icon on the right appears once there is
        // text.
        etPwd.setCompoundDrawables(pwdDrawable, null, null, null);

        etPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // The clear icon shows only while the field has focus and holds text; losing focus
                // always hides it.
                if (hasFocus) {
                    if (!etPwd.getText().toString().isEmpty()) {
                        etPwd.setCompoundDrawables(pwdDrawable, null, clearDrawable, null);
                    } else {
                        etPwd.setCompoundDrawables(pwdDrawable, null, null, null);
                    }
                } else {
                    etPwd.setCompoundDrawables(pwdDrawable, null, null, null);
                }
            }
        });

        // Detects taps on the clear icon by position, since a compound drawable receives no click
        // events of its own.
        etPwd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                String text = etPwd.getText().toString();

                // With no text there is no clear icon, so the touch goes straight to the EditText.
                if ((text == null) || (text.isEmpty())) {
                    return false;
                }

                // 得到etPwd上显示的小x
                Rect r = clearDrawable.getBounds();
                // 获得用户点击的位置
                int x = (int) event.getX();
                int y = (int) event.getY();
                // 判断点在小x的有效范围内
                if (x >= (etPwd.getWidth() - r.width() - 20)
                        && x <= etPwd.getWidth() && y >= 0
                        && y <= etPwd.getHeight()) {

                    // The hit area spans the icon width plus 20 pixels of slack from the right
                    // edge, over the full height; for a 600-pixel-wide field and a 32-pixel icon,
                    // any x from 548 to 600 clears the text.
                    etPwd.setText("");
                    etPwd.setCompoundDrawables(pwdDrawable, null, null, null);
                    // Marking the event cancelled means the EditText's own handling receives this
                    // touch as a cancel instead of a normal press.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    etPwd.requestFocus();

                }

                // Returning false leaves the EditText to process every touch, so focus and cursor
                // placement still work outside the icon.
                return false;
            }
        });

        etPwd.addTextChangedListener(new TextWatcher() {
            /**
             * 修改EditText中的文本之前调用
             */
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            /**
             * 在修改EditText中的文本之后调用
             */
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            /**
             * 当改变EditText中的文本之后调用
             */
            @Override
            public void afterTextChanged(Editable s) {

                // Unlike the focus listener, this shows the clear icon whenever text exists,
                // whether or not the field has focus.
                if (!s.toString().isEmpty()) {
                    etPwd.setCompoundDrawables(pwdDrawable, null, clearDrawable, null);
                } else {
                    etPwd.setCompoundDrawables(pwdDrawable, null, null, null);
                }

            }
        });


        // The phone field repeats the password field's icon logic, with phoneDrawable on the left.
        etPhone.setCompoundDrawables(phoneDrawable, null, null, null);

        etPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    if (!etPhone.getText().toString().isEmpty()) {
                        etPhone.setCompoundDrawables(phoneDrawable, null, clearDrawable, null);
                    } else {
                        etPhone.setCompoundDrawables(phoneDrawable, null, null, null);
                    }
                } else {
                    etPhone.setCompoundDrawables(phoneDrawable, null, null, null);
                }
            }
        });

        etPhone.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                String text = etPhone.getText().toString();

                if ((text == null) || (text.isEmpty())) {
                    return false;
                }

                // 得到etPhone上显示的小x
                Rect r = clearDrawable.getBounds();
                // 获得用户点击的位置
                int x = (int) event.getX();
                int y = (int) event.getY();
                // 判断点在小x的有效范围内
                if (x >= (etPhone.getWidth() - r.width() - 20)
                        && x <= etPhone.getWidth() && y >= 0
                        && y <= etPhone.getHeight()) {

                    // Same hit test as the password field: icon width plus 20 pixels, measured
                    // from the right edge.
                    etPhone.setText("");
                    etPhone.setCompoundDrawables(phoneDrawable, null, null, null);
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    etPhone.requestFocus();

                }

                return false;
            }
        });

        etPhone.addTextChangedListener(new TextWatcher() {
            /**
             * 修改EditText中的文本之前调用
             */
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            /**
             * 在修改EditText中的文本之后调用
             */
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            /**
             * 当改变EditText中的文本之后调用
             */
            @Override
            public void afterTextChanged(Editable s) {

                if (!s.toString().isEmpty()) {
                    etPhone.setCompoundDrawables(phoneDrawable, null, clearDrawable, null);
                } else {
                    etPhone.setCompoundDrawables(phoneDrawable, null, null, null);
                }

            }
        });


    }

    /**
     * Finishing first and then overriding the transition makes the screen leave with the
     * slide-right animation instead of the default one.
     */
    private void closeWithAnimation() {
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * The back key and the back icon share the same animated close.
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
     * The box is already toggled when the click arrives, so its new checked state decides
     * visibility. Hiding the field does not clear it, and submitRegister reads its text either
     * way.
     */
    private void toggleCodeVisibility() {
        if(cb_code.isChecked()){
            et_code.setVisibility(View.VISIBLE);
        }else{
            et_code.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyboard() {
        // peekDecorView returns null before the window has a decor view, in which case there is no
        // keyboard to hide.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 提交注册
     */
    private void submitRegister() {

        // Ignores taps while a verification request is pending.
        if (isSubmitting) {
            return;
        }

        // Checks stop at the first failure, in this order: empty phone, invalid phone, empty
        // password, short password; each shows a centered toast.
        phone = etPhone.getText().toString().trim();
        if (phone.isEmpty()) {
            ToastUtil.showToastWithGravity("请输入手机号码", Gravity.CENTER);
            return;
        }
        if (!PhoneValidator.isPhoneNumber(phone)) {
            ToastUtil.showToastWithGravity("请输入正确的手机号码", Gravity.CENTER);
            return;
        }
        // The password is trimmed before the length check, so "  abcde " becomes "abcde" and is
        // rejected at five characters, while six non-blank characters pass.
        password = etPwd.getText().toString().trim();
        if (password.isEmpty()) {
            ToastUtil.showToastWithGravity("请输入密码", Gravity.CENTER);
            return;
        }
        if (password.length() < 6) {
            ToastUtil.showToastWithGravity("密码至少需要6位", Gravity.CENTER);
            return;
        }

        hideKeyboard();
        // The invite code is optional; an empty field gives an empty string.
        inviteCode=et_code.getText().toString().trim();



        // Set before the request goes out and cleared in both onError and handleResponse, together
        // with the loading popup.
        isSubmitting = true;
        LoadingPopup.showLoading(this);

        // The phone number is sent encrypted under parameter m; the plain value stays in phone for
        // the next screen.
        encryptedPhone = DesUtil.encrypt(phone);
        //请求
        OkHttpUtils
                .post()
                .url("http://mobileapi.example/eask/User?fn=mcode")
                .addParams("m", encryptedPhone)
                .addParams("r", "1")
                .build()
                .execute(new JsonCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        // handleResponse expects the callback's parsed response to be a
                        // JSONObject.
                        handleResponse((JSONObject) response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A request failure re-enables submission and leaves the typed values in
                        // place.
                        isSubmitting = false;
                        LoadingPopup.dismissLoading(OtherPlatformRegisterActivity.this);
                        ToastUtil.showToastWithGravity("获取验证码失败，请稍后重试.", Gravity.CENTER);
                    }

                    public void handleResponse(JSONObject response, int id) {

                        // The flag and popup are reset before the response is examined, so a null
                        // response or a thrown exception still leaves the screen usable.
                        isSubmitting = false;
                        LoadingPopup.dismissLoading(OtherPlatformRegisterActivity.this);
                        if ((response != null)) {
                            Logger.logDebugValue(this, response);
                            try {
                                // A result of 0 means success: the encrypted code under key c is
                                // decrypted and the next screen opens. Any other result reads the
                                // error string; the value "exist" opens the account-exists dialog,
                                // and anything else is shown as a toast.
                                int responseCode = ResponseUtil.checkResponse(OtherPlatformRegisterActivity.this,
                                        response);
                                if (responseCode == 0) {
                                    String encrypedMobileCode = response.getString("c");
                                    verifyCode = DesUtil.decrypt(encrypedMobileCode);
                                    openRegisterNext();
                                } else {
                                    String error = JsonUtil.optString(response, "error");
                                    //帐号已注册
                                    if ("exist".equals(error)) {
                                        showAccountExistsDialog();
                                    } else {
                                        ToastUtil.showToast(error);
                                    }
                                }
                            } catch (Exception e) {
                                // Exceptions from reading or decrypting are only printed; the user
                                // sees no message.
                                e.printStackTrace();
                            }
                        }
                    }
                });

    }

    /**
     * 打开注册下一步
     */
    private void openRegisterNext() {
        // The fields are cleared before leaving, but the intent carries the values already copied
        // into phone and password.
        etPhone.setText("");
        etPwd.setText("");
        Intent intent = new Intent(this, RegisterNextActivity.class);
        intent.putExtra("isDefault",isDefault);
        intent.putExtra("code", verifyCode);
        intent.putExtra("phone", phone);
        intent.putExtra("pwd", password);
        intent.putExtra("openid", openId);
        intent.putExtra("nick", nickname);
        intent.putExtra("plat", platform);
        intent.putExtra("yqcode",inviteCode);
        // Started for a result so that onActivityResult can close this screen once the next step
        // reports success.
        startActivityForResult(intent, registerNextRequestCode);
        AnalyticsHelper.onEvent(this, "3");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, or a cancelled next step, keep this screen open so the user can
        // edit and resubmit.
        if (requestCode == registerNextRequestCode && resultCode == RESULT_OK) {
            finish();
        }

    }

    /**
     * 返回按钮点击
     *
     * @param view
     */
    public void onBackClick(View view) {
        // Closes without the slide animation that closeWithAnimation adds.
        finish();
    }

    /**
     * 帐号已注册弹出框
     */
    private void showAccountExistsDialog() {

        // Both buttons finish this screen before starting the next one, so going back from
        // password recovery or login does not return here.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle("E问答");
        builder.setMessage("该手机已注册，你可以：");
        builder.setPositiveButton("找回密码", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                startActivity(new Intent(OtherPlatformRegisterActivity.this, FindPwdActivity.class));
            }
        });
        builder.setNegativeButton("登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                startActivity(new Intent(OtherPlatformRegisterActivity.this, LoginActivity.class));
                AnalyticsHelper.onEvent(OtherPlatformRegisterActivity.this, "5");
            }
        });
        builder.show();
    }

    /**
     * 点击协议
     */
    public void showProtolActivity(View view) {
        // Opens the agreement screen on top of this one, leaving this screen underneath.
        Intent intent = new Intent(this, ProtolActivity.class);
        startActivity(intent);
    }
}
