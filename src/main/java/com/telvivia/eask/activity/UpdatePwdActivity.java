/*
 * Changes the user's password. onBtnOkClick reads the old password, the new one and its
 * repetition, checks that each is non-empty and that the two new ones match, then posts MD5 hex
 * digests of the old and new passwords. On errno 0 it replaces UserSession.token with the token
 * from the response and closes the screen; other errnos show the server's error text.
 */
package com.telvivia.eask.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.telvivia.eask.R;
import com.telvivia.eask.callback.JsonCallback;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.util.JsonUtil;
import com.telvivia.eask.util.Md5Util;
import com.telvivia.eask.util.ResponseUtil;
import com.telvivia.eask.util.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 修改密码
 */
public class UpdatePwdActivity extends BaseActivity {

    @Bind(R.id.et_old_pwd)
    EditText et_old_pwd; //原密码
    @Bind(R.id.et_pwd)
    EditText et_pwd; //新密码
    @Bind(R.id.et_confirm_pwd)
    EditText et_confirm_pwd; //重新输入新密码

    /**
     * Blocks a second submission while a request is in flight; it is set just before the post and
     * cleared in both callbacks.
     */
    boolean isSubmitting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd);
        setupTranslucentStatusBar();
        ButterKnife.bind(this);
    }

    private void goBack() {
        finish();
        // 定制Activity显示或退出的动画
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public void onBackPressed() {
        goBack();
    }


    public void onBackClick(View v) {
        goBack();
    }


    /**
     * 修改密码
     *
     * @param v
     */
    public void onBtnOkClick(View v) {

        final String oldPwd = et_old_pwd.getText().toString().trim();
        if (oldPwd.isEmpty()) {
            ToastUtil.showToast(this, "请输入原密码");
            et_old_pwd.requestFocus();
            return;
        }
        final String newPwd = et_pwd.getText().toString().trim();
        if (newPwd.isEmpty()) {
            ToastUtil.showToast(this, "请输入新密码");
            et_pwd.requestFocus();
            return;
        }

        String mobilePwdAgain = et_confirm_pwd.getText().toString().trim();

        if (mobilePwdAgain.isEmpty()) {
            ToastUtil.showToast(this, "请再次输入新密码");
            et_confirm_pwd.requestFocus();
            return;
        }

        // A mismatch puts focus back on the first new-password field, not on the confirmation
        // field.
        if (!newPwd.equals(mobilePwdAgain)) {
            ToastUtil.showToast(this, "两次新密码输入不正确");
            et_pwd.requestFocus();
            return;
        }

        // This check runs after validation, so invalid input still shows its toast while a request
        // is pending.
        if (isSubmitting) {
            return;
        }
        isSubmitting = true;

        // Each password is sent only as its hex MD5, never as plain text.
        OkHttpUtils.post()
                .url("http://mobileapi.service.example/eask/User?fn=resetpw")
                .addParams("op", Md5Util.md5Hex(oldPwd))
                .addParams("np", Md5Util.md5Hex(newPwd))
                .build()
                .execute(new JsonCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        handleResponse((JSONObject) response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        isSubmitting = false;
                    }

                    public void handleResponse(JSONObject jsonObject, int id) {
                        // The flag is cleared before errno is checked, so a rejected change can be
                        // submitted again.
                        isSubmitting = false;
                        int errno = ResponseUtil.checkResponse(UpdatePwdActivity.this, jsonObject);
                        if (errno == 0) {
                            // On success the session token is replaced with the response's "token"
                            // value before the screen closes.
                            UserSession.token = JsonUtil.optString(jsonObject, "token");

                            ToastUtil.showToast(UpdatePwdActivity.this, "修改密码成功");
                            // Closes with a plain finish(), so the slide animation that goBack
                            // uses is not applied on this path.
                            finish();
                        } else {
                            ToastUtil.showToast(UpdatePwdActivity.this, JsonUtil.optString(jsonObject, "error"));
                        }
                    }
                });
    }

}
