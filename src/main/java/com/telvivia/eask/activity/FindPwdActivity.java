/*
 * Takes a phone number and a new password, checks them on the device, then makes two chained POST
 * requests. The first checks the phone with the server, and only a zero status leads to the
 * second, which asks for a verification code. The decrypted code, the phone and the password go to
 * FindPwd2Activity, started with request code 888. When that screen returns RESULT_OK, this one
 * passes the phone and password back to its own caller and finishes. Both text fields share the
 * same icon handling: a left icon always shows, a clear icon shows on the right, and a touch near
 * the right edge empties the field.
 */
package com.telvivia.eask.activity;

import android.app.Activity;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telvivia.eask.R;
import com.telvivia.eask.application.BLYApplication;
import com.telvivia.eask.callback.JsonCallback;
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

public class FindPwdActivity extends BaseActivity {

	@Bind(R.id.iv_back)
	ImageView ivBack;

	@Bind(R.id.et_phone)
	EditText etPhone;

	@Bind(R.id.et_pwd)
	EditText et_pwd;

	@Bind(R.id.tv_nextstep)
	TextView tvNextStep;

	/**
	 * Filled in submit and read later by requestVerifyCode and openNextStep, so submit must run
	 * before either of them.
	 */
	private String phone = "";
	private String pwd = "";
	/**
	 * Set only from a successful verification-code response and empty until then.
	 */
	String code = "";
	Drawable clearIcon;
	Drawable pwdIcon;
	Drawable phoneIcon;
	
	/**
	 * Blocks a second code request while one is in flight. Both the success path and the error
	 * path clear it.
	 */
	private boolean isSending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pwd);
		ButterKnife.bind(this);

		setupTranslucentStatusBar();
		BLYApplication.getInstance().pushActivity(this);
		clearIcon = BLYApplication.getInstance().getResources().getDrawable(R.drawable.shurukuang_shanchu);
		pwdIcon = BLYApplication.getInstance().getResources().getDrawable(R.drawable.pwd_drawble);
		phoneIcon = BLYApplication.getInstance().getResources().getDrawable(R.drawable.phone_drawble);
		// Every icon gets a 16dp square (48px at density 3), because setCompoundDrawables draws a
		// drawable using the bounds it already has.
		if(clearIcon != null)
			clearIcon.setBounds(0,0, DensityUtil.dpToPx(getApplicationContext(), 16), DensityUtil.dpToPx(getApplicationContext(), 16));
		if(pwdIcon != null)
			pwdIcon.setBounds(0,0, DensityUtil.dpToPx(getApplicationContext(), 16), DensityUtil.dpToPx(getApplicationContext(), 16));
		if(phoneIcon != null)
			phoneIcon.setBounds(0,0, DensityUtil.dpToPx(getApplicationContext(), 16), DensityUtil.dpToPx(getApplicationContext(), 16));

		et_pwd.setCompoundDrawables(pwdIcon, null, null, null);
		// On focus the clear icon shows only if there is text. On losing focus only the left icon
		// is kept.
		et_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					if(!et_pwd.getText().toString().isEmpty()) {
						et_pwd.setCompoundDrawables(pwdIcon, null, clearIcon, null);
					}else{
						et_pwd.setCompoundDrawables(pwdIcon, null, null, null);
					}
				}else{
					et_pwd.setCompoundDrawables(pwdIcon, null, null, null);
				}
			}
		});
		// Hit-tests the right edge of the field. For a 600px-wide field with a 48px icon, x must
		// fall in 532..600, which is the icon plus 20px of slack. An empty field skips the test.
		et_pwd.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				String str = et_pwd.getText().toString();
				if(str == null || str.isEmpty())
					return false;
				Rect rect = clearIcon.getBounds();
				int x = (int) event.getX();
				int y = (int) event.getY();
				if (x >= (et_pwd.getWidth() - rect.width() - 20)
						&& x <= (et_pwd.getWidth())
						&& y >= 0
						&& y <= (et_pwd.getHeight())) {
					et_pwd.setText("");
					et_pwd.setCompoundDrawables(pwdIcon, null, null, null);
					// The action is rewritten to ACTION_CANCEL and false is returned, so the
					// EditText still gets the event but treats it as a cancelled gesture rather
					// than a tap.
					event.setAction(MotionEvent.ACTION_CANCEL);
					et_pwd.requestFocus();
				}
				return false;
			}
		});
		et_pwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every edit, whatever the focus. Any text shows the clear icon and an
				// empty field hides it.
				if(!s.toString().isEmpty()) {
					et_pwd.setCompoundDrawables(pwdIcon, null, clearIcon, null);
				}else{
					et_pwd.setCompoundDrawables(pwdIcon, null, null, null);
				}
			}
		});

		etPhone.setCompoundDrawables(phoneIcon, null, null, null);
		// Same focus, touch and text-change icon rules as et_pwd, here with phoneIcon on the left.
		etPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					if(!etPhone.getText().toString().isEmpty()) {
						etPhone.setCompoundDrawables(phoneIcon, null, clearIcon, null);
					}else{
						etPhone.setCompoundDrawables(phoneIcon, null, null, null);
					}
				}else{
					etPhone.setCompoundDrawables(phoneIcon, null, null, null);
				}
			}
		});
		etPhone.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				String str = etPhone.getText().toString();
				if(str == null || str.isEmpty())
					return false;
				Rect rect = clearIcon.getBounds();
				int x = (int) event.getX();
				int y = (int) event.getY();
				if (x >= (etPhone.getWidth() - rect.width() - 20)
						&& x <= (etPhone.getWidth())
						&& y >= 0
						&& y <= (etPhone.getHeight())) {
					etPhone.setText("");
					etPhone.setCompoundDrawables(phoneIcon, null, null, null);
					event.setAction(MotionEvent.ACTION_CANCEL);
					etPhone.requestFocus();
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
			public void afterTextChanged(Editable s) {
				if(!s.toString().isEmpty()) {
					etPhone.setCompoundDrawables(phoneIcon, null, clearIcon, null);
				}else{
					etPhone.setCompoundDrawables(phoneIcon, null, null, null);
				}
			}
		});
	}

	/**
	 * Slides out to the right, the reverse of openNextStep's transition. Both the back key and
	 * iv_back go through here.
	 */
	private void exitWithAnimation() {
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	public void onBackPressed() {
		exitWithAnimation();
	}

	@OnClick({ R.id.iv_back, R.id.tv_nextstep })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			exitWithAnimation();
			break;
		case R.id.tv_nextstep:
			submit();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure: phone empty, phone format,
	 * password empty, password length.
	 */
	private void submit() {
		phone = etPhone.getText().toString();
		if (phone.isEmpty()) {
			ToastUtil.showToastWithGravity("请输入手机号码", Gravity.CENTER);
			return;
		}
		if (!PhoneValidator.isPhoneNumber(phone)) {
			ToastUtil.showToastWithGravity("请输入正确的手机号码", Gravity.CENTER);
			return;
		}
		pwd = et_pwd.getText().toString();
		if(pwd.isEmpty()) {
			ToastUtil.showToastWithGravity("请设置新密码", Gravity.CENTER);
			return;
		}
		// An empty password has already been rejected above. Here 5 characters fail and 6 pass.
		if(pwd.length() < 6) {
			ToastUtil.showToastWithGravity("密码至少需要6位", Gravity.CENTER);
			return;
		}
		// Clearing focus sets off the focus listeners, which remove the clear icons before the
		// request starts.
		et_pwd.clearFocus();
		etPhone.clearFocus();
		// The loading popup is dismissed in both onError and handleResponse, so every outcome
		// closes it.
		LoadingPopup.showLoading(this);
		// The phone number is sent as parameter m after DesUtil.encrypt.
		OkHttpUtils.post().url("http://api.service.example/eask/User?fn=phone").addParams("m", DesUtil.encrypt(phone)).build().execute(new JsonCallback() {
			@Override
			public void onResponse(Object response, int id) {{
				handleResponse(((JSONObject)response), id);
			}

			}
			@Override
			public void onError(Call call, Exception e, int id) {
				ToastUtil.showToast("请求服务器失败，请稍后重试...");
				LoadingPopup.dismissLoading(FindPwdActivity.this);
			}

			public void handleResponse(JSONObject obj, int id) {
				LoadingPopup.dismissLoading(FindPwdActivity.this);
				// A status of 0 leads to the code request. Otherwise an error value of "notexist"
				// gets its own message and any other value is shown as it is.
				int ret = ResponseUtil.checkResponse(FindPwdActivity.this, obj);
				Logger.logDebugValue("User?fn=findpw", obj);
				if (ret == 0) {
					requestVerifyCode();
				} else {
					String str = JsonUtil.optString(obj, "error");
					if("notexist".equals(str)) {
						ToastUtil.showToast(FindPwdActivity.this, "手机号不存在");
					}
					else {
						ToastUtil.showToast(FindPwdActivity.this, str);
					}
				}
			}
		});
	}
	/**
	 * Uses the phone saved by submit. A call made while isSending is true returns at once and
	 * sends no request.
	 */
	private void requestVerifyCode() {
		if(isSending)
			return;
		isSending = true;
		String text = DesUtil.encrypt(phone);
		OkHttpUtils.post().url("http://api.service.example/eask/User?fn=mcode").addParams("m", text).build().execute(new JsonCallback() {
			@Override
			public void onResponse(Object response, int id) {
				handleResponse(((JSONObject)response), id);
			}
			@Override
			public void onError(okhttp3.Call call, Exception e, int id) {
				isSending = false;
				ToastUtil.showToastWithGravity("获取验证码失败，请稍后重试.", Gravity.CENTER);
			}

			public void handleResponse(JSONObject obj, int id) {
				isSending = false;
				if (obj != null) {
					Logger.logDebugValue(this, obj);
					try {
						int stat = ResponseUtil.checkResponse(FindPwdActivity.this, obj);
						if (stat == 0) {
							// The code arrives encrypted in c and is stored after DesUtil.decrypt.
							// A missing c throws inside the try, so the next screen is not opened.
							String text = obj.getString("c");
							code = DesUtil.decrypt(text);
							openNextStep();
						} else {
							String error = JsonUtil.optString(obj, "error");
							ToastUtil.showToast(error);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void openNextStep() {
		Intent intent = new Intent(FindPwdActivity.this, FindPwd2Activity.class);
		intent.putExtra("phone", phone);
		intent.putExtra("pwd", pwd);
		intent.putExtra("code", code);
		// The request code 888 has to match the check in onActivityResult.
		startActivityForResult(intent, 888);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

		// The fields are cleared 1000 ms later. The values are already in the intent, so clearing
		// them does not change what FindPwd2Activity receives.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				etPhone.setText("");
				et_pwd.setText("");
			}
		}, 1000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request 888 is forwarded. Its phone and pwd extras are copied
        // into this screen's own result before it finishes.
        if (requestCode == 888 && resultCode == Activity.RESULT_OK) {
			Intent intent = new Intent();
			intent.putExtra("phone", data.getStringExtra("phone"));
			intent.putExtra("pwd", data.getStringExtra("pwd"));
			setResult(Activity.RESULT_OK, intent);
			finish();
        }
    }
}
