/*
 * Lets the user edit their nickname. onCreate fills the field from UserSession.nick and opens the
 * keyboard, and the save click runs saveNick. saveNick checks the input locally, closes without a
 * request when nothing changed, and otherwise posts the new nick. It stores the nick in
 * UserSession only when the server answers with errno 0. Back, the back icon and a successful save
 * all leave through goBack with the same slide animation.
 */
package com.telvivia.eask.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telvivia.eask.R;
import com.telvivia.eask.callback.JsonCallback;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.util.JsonUtil;
import com.telvivia.eask.util.LoadingPopup;
import com.telvivia.eask.util.Logger;
import com.telvivia.eask.util.ResponseUtil;
import com.telvivia.eask.util.TextUtil;
import com.telvivia.eask.util.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

import org.json.JSONObject;

public class UpdateNickActivity extends BaseActivity {
    @Bind(R.id.et_nick)
    EditText etNick;
    Handler handler = new Handler();

    /**
     * Substrings that may not appear anywhere in a nickname; they are matched against the
     * lowercased input, so the Latin "e" entries also catch an uppercase "E".
     */
    String[] bannedWords = {"小e", "管理员", "客服", "e问答"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_update_nick);
        setupTranslucentStatusBar();
        ButterKnife.bind(this);

        etNick.setText(UserSession.nick);
        etNick.requestFocus();
        // The keyboard request is posted 100 ms later, so it runs after onCreate has returned and
        // the field already holds focus.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) etNick.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(etNick, 0);
            }
        }, 100);
    }

    @OnClick({R.id.iv_back, R.id.tv_save})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                goBack();
                break;
            case R.id.tv_save:
                saveNick();
                break;

        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    private void goBack() {
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Uses the decor view's window token to hide the keyboard; does nothing when the window has no
     * decor view yet.
     */
    public void hideKeyboard() {
        View view = this.getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void saveNick() {
        final String nick = etNick.getText().toString().trim();
        if (nick.isEmpty()) {
            ToastUtil.showToast(this, "请输入昵称");
            etNick.requestFocus();
            return;
        }
        // Length is measured by TextUtil.getDisplayLength rather than by char count, and anything
        // above 20 by that measure is rejected.
        if (TextUtil.getDisplayLength(nick) > 20) {
            ToastUtil.showToast(this, "昵称超过长度限制");
            etNick.requestFocus();
            return;
        }

        String lowerNick = nick.toLowerCase();
        boolean banned = false;
        for (int i = 0; i < bannedWords.length; i++) {
            if (lowerNick.contains(bannedWords[i])) {
                banned = true;
                break;
            }
        }

        if (banned) {
            ToastUtil.showToast(this, "昵称不符合要求");
            etNick.requestFocus();
            return;
        }

        // A nick that equals the stored one after trimming closes the screen without any network
        // call.
        if (nick.equals(UserSession.nick)) {
            goBack();
            return;
        }

        // Focus is dropped and the keyboard hidden before the loading popup appears over the
        // screen.
        etNick.clearFocus();
        hideKeyboard();

        LoadingPopup.showLoading(this);
        OkHttpUtils.post()
                .url("http://mobileapi.service.example/eask/User?fn=mname")
                .addParams("n", nick)
                .build()
                .execute(new JsonCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        handleResponse((JSONObject) response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.showToast(UpdateNickActivity.this, "保存失败，请检查网络");
                        LoadingPopup.dismissLoading(UpdateNickActivity.this);
                    }

                    public void handleResponse(JSONObject jsonObject, int id) {
                        // The popup is dismissed whatever errno is. Only errno 0 saves the nick
                        // locally and closes; any other value shows the server's "error" text and
                        // leaves the screen open for another try.
                        int errno = ResponseUtil.checkResponse(UpdateNickActivity.this, jsonObject);
                        LoadingPopup.dismissLoading(UpdateNickActivity.this);
                        if (errno == 0) {
                            Logger.logDebugValue(this, jsonObject);
                            UserSession.saveNick(UpdateNickActivity.this, nick);
                            goBack();
                        } else {
                            ToastUtil.showToast(UpdateNickActivity.this, JsonUtil.optString(jsonObject, "error"));
                        }
                    }
                });
    }
}
