/*
 * Runs the login screen: phone-and-password login, WeChat and QQ login, and links to registration
 * and password recovery. onCreate binds the views, gives both inputs a leading icon and a clear
 * icon, and registers LoginResultReceiver. Every successful login stores the reply with
 * UserSession.saveFromJson and then calls navigateAfterLogin, which picks the next screen from
 * UserSession.userType and the isDefault extra. The loginPending flag and the shared Handler keep
 * phone logins one at a time. openId is shared state, written by the WeChat receiver or the QQ
 * listener before loginWithOpenPlatform reads it.
 */
package com.telvivia.eask.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telvivia.eask.R;
import com.telvivia.eask.application.BLYApplication;
import com.telvivia.eask.callback.JsonCallback;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.util.AnalyticsHelper;
import com.telvivia.eask.util.DensityUtil;
import com.telvivia.eask.util.DesUtil;
import com.telvivia.eask.util.JsonUtil;
import com.telvivia.eask.util.LoadingPopup;
import com.telvivia.eask.util.Logger;
import com.telvivia.eask.util.Md5Util;
import com.telvivia.eask.util.PhoneValidator;
import com.telvivia.eask.util.ResponseUtil;
import com.telvivia.eask.util.ToastUtil;
import com.telvivia.eask.util.TouchAreaUtil;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

import org.json.JSONObject;

public class BeforeLoginActivity extends BaseActivity {

	@Bind(R.id.et_phone)
	EditText et_phone;

	@Bind(R.id.et_pwd)
	EditText et_pwd;

	@Bind(R.id.iv_cha)
	ImageView iv_cha;

	@Bind(R.id.iv_qq)
	ImageView iv_qq;
	@Bind(R.id.iv_weixin)
	ImageView iv_weixin;

	@Bind(R.id.register)
	TextView register;

	/**
	 * One drawable is shared by both inputs. Its bounds, set to 16dp square in onCreate, also
	 * decide the width of the tap zone that clears a field.
	 */
	Drawable clearIcon;

	Drawable pwdIcon, phoneIcon;

	/**
	 * Taken from the launching intent, defaulting to true. When it is true, closing this screen or
	 * finishing a login with a non-zero userType opens MainActivity. It is also forwarded to the
	 * registration screens.
	 */
	boolean isDefault = true;

	/**
	 * Set by LoginResultReceiver for WeChat or by qqListener for QQ, then read when the nickname
	 * callback calls loginWithOpenPlatform.
	 */
	private String openId;

	/**
	 * When the launching intent sets this, closing through iv_cha or Back also clears UserSession.
	 */
	boolean cancelExit = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_before_login);
		setupTranslucentStatusBar();

		// Must follow setContentView, since the lookups search the inflated layout; every field
		// use below depends on this binding.
		ButterKnife.bind(this);

		// Widens iv_cha's tap area by 20dp on every side; at a density of 3 that adds 60px per
		// side.
		int extraArea = DensityUtil.dp2px(this, 20.0F);
		TouchAreaUtil.setExpandedTouchArea(iv_cha, extraArea, extraArea,
				extraArea, extraArea);
		BLYApplication.getInstance().pushActivity(this);

		// This registration is paired with unregisterReceiver in onDestroy.
		loginReceiver = new LoginResultReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.telvivia.mamiso.WEIXIN_LOGIN_RESULT");
		filter.addAction("com.telvivia.mamiso.LOGIN_OK_CLOSE_BEFORE");
		// API 33 introduced the export flag; RECEIVER_NOT_EXPORTED stops other apps from
		// delivering these two actions to the receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(loginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(loginReceiver, filter);
		}
		isDefault = getIntent().getBooleanExtra("isDefault", true);
		cancelExit = getIntent().getBooleanExtra("cancelExit", false);
		int extraTouchSize = DensityUtil.dp2px(getApplicationContext(), 30.0F);
		TouchAreaUtil.setExpandedTouchArea(iv_qq, extraTouchSize, extraTouchSize,
				extraTouchSize, extraTouchSize);
		TouchAreaUtil.setExpandedTouchArea(iv_weixin, extraTouchSize, extraTouchSize,
				extraTouchSize, extraTouchSize);

		clearIcon = BLYApplication.getInstance().getResources().getDrawable(R.drawable.shurukuang_shanchu);
		pwdIcon = BLYApplication.getInstance().getResources().getDrawable(R.drawable.pwd_drawble);
		phoneIcon = BLYApplication.getInstance().getResources().getDrawable(R.drawable.phone_drawble);
		// Bounds must be set because setCompoundDrawables, unlike the intrinsic-bounds variant,
		// draws nothing for a drawable that has none.
		if(clearIcon!=null){
			clearIcon.setBounds(0, 0, DensityUtil.dp2px(getApplicationContext(), 16), DensityUtil.dp2px(getApplicationContext(), 16));
		}
		if(pwdIcon!=null){
			pwdIcon.setBounds(0, 0, DensityUtil.dp2px(getApplicationContext(), 16), DensityUtil.dp2px(getApplicationContext(), 16));
		}
		if(phoneIcon!=null){
			phoneIcon.setBounds(0, 0, DensityUtil.dp2px(getApplicationContext(), 16), DensityUtil.dp2px(getApplicationContext(), 16));
		}
		et_pwd.setCompoundDrawables(pwdIcon, null, null, null);
		// The clear icon appears only while the field has focus and holds text; losing focus
		// leaves just the leading icon.
		et_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					if(!et_pwd.getText().toString().isEmpty()){
						et_pwd.setCompoundDrawables(pwdIcon, null, clearIcon, null);
					}else{
						et_pwd.setCompoundDrawables(pwdIcon, null, null, null);
					}
				}else{
					et_pwd.setCompoundDrawables(pwdIcon, null, null, null);
				}
			}
		});
		et_pwd.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				String text = et_pwd.getText().toString();
				if(text!=null && !text.isEmpty()){
					// A touch on the clear icon at the right edge empties the field
					Rect bounds = clearIcon.getBounds();
					int x = (int) event.getX();
					int y = (int) event.getY();
					// The hit zone is the clear icon's width plus 20px of slack at the right edge,
					// over the full height. Example: with a 600px-wide field and a 48px icon, x
					// from 532 to 600 clears the field.
					if(x>=(et_pwd.getWidth()-bounds.width()-20) && x<=et_pwd.getWidth() && y>=0 &&y<=et_pwd.getHeight()){
						et_pwd.setText("");
						et_pwd.setCompoundDrawables(pwdIcon, null, null, null);
						// Because onTouch returns false, the EditText still gets the event, but as
						// a cancel, so this tap is not treated as an ordinary press on the text.
						event.setAction(MotionEvent.ACTION_CANCEL);
						et_pwd.requestFocus();
					}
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
				// This also runs after the programmatic setText("") calls, so clearing the text
				// removes the clear icon.
				if(!s.toString().isEmpty()){
					et_pwd.setCompoundDrawables(pwdIcon, null, clearIcon, null);
				}else{
					et_pwd.setCompoundDrawables(pwdIcon, null, null, null);
				}
			}
		});

		et_phone.setCompoundDrawables(phoneIcon, null, null, null);
		// Same focus, touch and text handling as the password field, with phoneIcon as the leading
		// drawable.
		et_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					if(!et_phone.getText().toString().isEmpty()){
						et_phone.setCompoundDrawables(phoneIcon, null, clearIcon, null);
					}else{
						et_phone.setCompoundDrawables(phoneIcon, null, null, null);
					}
				}else{
					et_phone.setCompoundDrawables(phoneIcon, null, null, null);
				}
			}
		});
		et_phone.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				String text = et_phone.getText().toString();
				if(text!=null && !text.isEmpty()){
					// A touch on the clear icon at the right edge empties the field
					Rect bounds = clearIcon.getBounds();
					int x = (int) event.getX();
					int y = (int) event.getY();
					if(x>=(et_phone.getWidth()-bounds.width()-20) && x<=et_phone.getWidth() && y>=0 &&y<=et_phone.getHeight()){
						et_phone.setText("");
						et_phone.setCompoundDrawables(phoneIcon, null, null, null);
						event.setAction(MotionEvent.ACTION_CANCEL);
						et_phone.requestFocus();
					}
				}
				return false;
			}
		});
		et_phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if(!s.toString().isEmpty()){
					et_phone.setCompoundDrawables(phoneIcon, null, clearIcon, null);
				}else{
					et_phone.setCompoundDrawables(phoneIcon, null, null, null);
				}
			}
		});
	}

	/**
	 * Every id here is also wired by the generated binder's debouncing listeners, and the switch
	 * dispatches on the clicked view's id.
	 */
	@OnClick({ R.id.iv_cha, R.id.tv_login, R.id.tv_findpwd, R.id.register, R.id.iv_weixin, R.id.iv_qq })
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.iv_cha:
			// The close button opens MainActivity only when isDefault is set and clears the
			// session only when cancelExit is set. It finishes in every case.
			if(isDefault){
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("isDefault", true);
				startActivity(intent);
			}
			if(cancelExit){
				UserSession.clearSession(this);
			}
			finish();
			break;
		case R.id.tv_login:
			loginWithPhone();
			break;
		case R.id.tv_findpwd:
			openFindPwd();
			break;
		case R.id.register:
			openRegister();
			break;
		case R.id.iv_weixin:
			loginWithWeixin();
			break;
		case R.id.iv_qq:
			loginWithQq();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// finish only marks the activity to close, so the startActivity and session clearing below
		// still run, exactly as for the iv_cha close button.
		finish();

		if (isDefault) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("isDefault", true);
			startActivity(intent);
		}
		if(cancelExit){
			UserSession.clearSession(this);
		}

	}

	/**
	 * isDefault is forwarded so the registration screen can follow the same post-login route.
	 */
	private void openRegister() {
		Intent intent=new Intent(this,RegisterActivity.class);
		intent.putExtra("isDefault",isDefault);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		AnalyticsHelper.onEvent(this,"2");
	}

	/**
	 * This code ties openFindPwd's request to the first branch of onActivityResult.
	 */
	int findPwdRequestCode = 999;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On a RESULT_OK with data, this logs in at once with the phone and pwd extras returned by
		// FindPwdActivity. A cancelled result, or one without data, does nothing.
		if(requestCode==findPwdRequestCode){
			if(resultCode==RESULT_OK && data!=null){
				String pwd = data.getStringExtra("pwd");
				String phone = data.getStringExtra("phone");
				String url = "http://mobileapi.example/eask/User?fn=login&r="+System.currentTimeMillis();
				OkHttpUtils
						.post()
						.url(url)
						.addParams("m", phone)
						.addParams("p", pwd)
						.addParams("t", "0")
						.addParams("dt", "1")
						.build()
						.execute(new JsonCallback() {
							@Override
							public void onError(Call call, Exception e, int id) {
								loginPending = false;
								ToastUtil.showToastWithGravity("登录失败，请稍后重试.", Gravity.CENTER);
							}

							@Override
							public void onResponse(Object response, int id) {
								handleLoginResponse((JSONObject)response, id);
							}

							public void handleLoginResponse(final JSONObject response, int id) {
								loginPending = false;
								if(response!=null){
									try {
										Logger.logDebugValue("User?fn=login", response);
										int ret = ResponseUtil.checkResponse(BeforeLoginActivity.this, response);
										if(ret==0){
											// Saving the session and navigating are posted 200ms
											// later on the UI-thread handler; a non-zero ret only
											// shows the server's error field.
											handler.postDelayed(new Runnable() {
												@Override
												public void run() {
													UserSession.saveFromJson(BeforeLoginActivity.this, response);
													navigateAfterLogin();
												}
											},200);

										}else{
											ToastUtil.showToast(BeforeLoginActivity.this, response.getString("error"));
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							}
						});
			}
		}else {
			// Any other request code is passed with qqListener to Tencent.handleResultData, as
			// long as a QQ login has created that listener.
			Logger.logDebug("onActivityResult",requestCode + "," + resultCode + "," + data);
			if (qqListener != null) {
				Tencent.handleResultData(data, qqListener);
			}
		}
		// The super call comes after both branches, so it runs whatever the request code.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void openFindPwd() {
		Intent intent= new Intent(this,FindPwdActivity.class);
		startActivityForResult(intent, findPwdRequestCode);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * Set only in loginWithPhone after validation passes and cleared in every callback; while it
	 * is true, further login taps are ignored without a message.
	 */
	boolean loginPending = false;
	/**
	 * Created while the activity is constructed on the main thread, so the runnables posted to it
	 * may touch views.
	 */
	Handler handler = new Handler();
	/**
	 * Validation runs in order (empty phone, phone format, empty password), and each failure shows
	 * a centred toast and returns before any loading indicator appears.
	 */
	private void loginWithPhone() {
		String phone = et_phone.getText().toString();
		if(phone.isEmpty()){
			ToastUtil.showToastWithGravity("请输入手机号码", Gravity.CENTER);
			return;
		}
		if(!PhoneValidator.isPhoneNumber(phone)){
			ToastUtil.showToastWithGravity("请输入正确的手机号码", Gravity.CENTER);
			return;
		}
		String pwd = et_pwd.getText().toString();
		if(pwd.isEmpty()){
			ToastUtil.showToastWithGravity("请输入密码", Gravity.CENTER);
			return;
		}
		// This check follows validation, so invalid input still gets its toast while a request is
		// in flight.
		if(loginPending){
			return;
		}
		// Clearing focus fires the focus listeners, which remove both clear icons; the soft
		// keyboard is then hidden.
		et_phone.clearFocus();
		et_pwd.clearFocus();
		LoadingPopup.showLoading(this);
		loginPending = true;
		InputMethodManager imm =
				(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

		imm.hideSoftInputFromWindow(et_pwd.getWindowToken(), 0);

		// The phone number is DES-encrypted and the password is sent as an MD5 hex digest, in the
		// m and p parameters.
		String m = DesUtil.encrypt(phone);
		String p = Md5Util.md5Hex(pwd);
		String url = "http://mobileapi.example/eask/User?fn=login&r="+System.currentTimeMillis();
		OkHttpUtils.post()
		.url(url)
		.addParams("m", m)
		.addParams("p", p)
		.addParams("t", "0")
		.addParams("dt", "1")
		.build()
		.execute(new JsonCallback() {

			@Override
			public void onResponse(Object response, int id) {
				handleLoginResponse((JSONObject)response, id);
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				loginPending = false;
				LoadingPopup.dismissLoading(BeforeLoginActivity.this);
				ToastUtil.showToastWithGravity("登录失败，请稍后重试.", Gravity.CENTER);
			}

			public void handleLoginResponse(final JSONObject response, int id) {

				// Handling is deferred by 100ms. loginPending stays true until this runnable runs,
				// so a new login cannot start in that gap.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						LoadingPopup.dismissLoading(BeforeLoginActivity.this);
						loginPending = false;
						if (response != null) {
							try {
								Logger.logDebugValue("login", response);
								// checkResponse returning 0 means success. Any exception, such as
								// a missing error field, is printed, and the toast is skipped.
								int ret = ResponseUtil.checkResponse(BeforeLoginActivity.this, response);
								if (ret == 0) {
									UserSession.saveFromJson(BeforeLoginActivity.this, response);
									navigateAfterLogin();
								} else {
									ToastUtil.showToast(BeforeLoginActivity.this, response.getString("error"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}
				},100);
			}
		});
	}


	/**
	 * Both branches send userType 0 to DefaultActivity and keep this screen open. Other types
	 * either open MainActivity (isDefault) or broadcast LOGIN_OK, and then finish.
	 */
	private void navigateAfterLogin(){
		if (isDefault) {
			if (UserSession.userType ==0) {
				openDefaultActivity(false);
				clearInputsDelayed();
			} else {
				openMainActivity();
				finish();
			}

		}else{
			if (UserSession.userType ==0) {
				openDefaultActivity(false);
				clearInputsDelayed();
			} else {
				Intent loginIntent = new Intent("com.telvivia.eask.LOGIN_OK");
				sendBroadcast(loginIntent);
				finish();
			}
		}

	}

	/**
	 * Waits 500ms before emptying both fields, so the text is cleared only after DefaultActivity
	 * has been started.
	 */
	private void clearInputsDelayed() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				et_pwd.setText("");
				et_phone.setText("");
			}
		}, 500);
	}

	/**
	 * isClose becomes the isCloseBeforeLogin extra; every call shown here passes false.
	 */
	private void openDefaultActivity(boolean isClose) {
		Intent intent=new Intent(this,DefaultActivity.class);
		intent.putExtra("isCloseBeforeLogin", isClose);
		startActivity(intent);
		AnalyticsHelper.onEvent(BeforeLoginActivity.this,"4");
	}

	private void openMainActivity() {
		Intent intent=new Intent(this,MainActivity.class);
		startActivity(intent);
		AnalyticsHelper.onEvent(BeforeLoginActivity.this,"10");
	}


	class LoginResultReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only status 1 with a non-empty openid goes on; any other result is ignored without a
			// message. The access token and openid then fetch the WeChat user profile, and its
			// nickname drives loginWithOpenPlatform with type 1.
			if("com.telvivia.mamiso.WEIXIN_LOGIN_RESULT".equals(action)){
				if(intent!=null){
					int status = intent.getIntExtra("status", 0);
					if(status == 1){
						String openid = intent.getStringExtra("openid");
						String access_token = intent.getStringExtra("access_token");
						if(openid==null || openid.isEmpty()){
							return;
						}
						Logger.logDebug(this, "get openid -> "+openid);
						openId = openid;
						String url = "https://api.weixin.qq.com/sns/userinfo?access_token="+access_token+"&openid="+openid;
						OkHttpUtils.get()
								.url(url)
								.build()
								.execute(new JsonCallback() {
									@Override
									public void onError(Call call, Exception e, int id) {
										ToastUtil.showToast("微信登录失败");
									}

									@Override
									public void onResponse(Object response, int id) {
										handleWeixinUserInfo((JSONObject) response, id);
									}

									public void handleWeixinUserInfo(JSONObject response, int id) {
										Logger.logDebugValue(this, response);
										String nick = JsonUtil.optString(response, "nickname");
										loginWithOpenPlatform(1, openId, nick);
									}
								});


					}
				}
			}else if("com.telvivia.mamiso.LOGIN_OK_CLOSE_BEFORE".equals(action)){
				// Another screen can close this one by sending this action.
				BeforeLoginActivity.this.finish();
			}
		}
	}

	/**
	 * Posts the platform token as tk and the type as t. A network error only shows a toast. A
	 * reply with a non-empty error, or none at all, opens OtherPlatformRegisterActivity with the
	 * openid, nick, plat and isDefault extras and leaves this screen open.
	 */
	private void loginWithOpenPlatform(final int type, String token, final String nick) {
		final String openPlatform = token;
		OkHttpUtils
				.post()
				.url("http://mobileapi.example/eask/User?fn=login")
				.addParams("tk", token)
				.addParams("t", "" + type)
				.addParams("dt", "1")
				.build()
				.execute(new JsonCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						if(progressDialog!=null){
							progressDialog.dismiss();
						}
						LoadingPopup.dismissLoading(BeforeLoginActivity.this);
						ToastUtil.showToast("登录失败");
					}

					@Override
					public void onResponse(Object response, int id) {
						handleLoginResponse((JSONObject) response, id);
					}

					public void handleLoginResponse(JSONObject response, int id) {
						Logger.logDebugValue(this, response);
						LoadingPopup.dismissLoading(BeforeLoginActivity.this);
						if(progressDialog!=null){
							progressDialog.dismiss();
						}
						// For example, {"error":""} gives 0 (success), while {"error":"x"} or a
						// null response gives -1 and leads to the registration screen.
						int ret = (response != null && JsonUtil.optString(response, "error").isEmpty()) ? 0 : -1;
						if(ret==0){
							UserSession.saveFromJson(BeforeLoginActivity.this, response);
							navigateAfterLogin();
						}else{
							Intent intentVcode = new Intent(BeforeLoginActivity.this, OtherPlatformRegisterActivity.class);
							intentVcode.putExtra("openid", openPlatform);
							intentVcode.putExtra("nick", nick);
							intentVcode.putExtra("plat", type);
							intentVcode.putExtra("isDefault", isDefault);
							startActivity(intentVcode);
							AnalyticsHelper.onEvent(BeforeLoginActivity.this, "9");
						}
					}
				});
	}

	private IWXAPI wxApi;
	private Tencent tencent;
	private IUiListener qqListener;
	private void loginWithWeixin() {
		if (weixinPending) {
			return;
		}
		AnalyticsHelper.onEvent(this, "6");
		try {
			if (wxApi == null) {
				// Created on the first tap and reused after that.
				wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
			}
			if (!wxApi.isWXAppInstalled()) {
				ToastUtil.showToast("您手机中没有安装微信");
				return;
			}
			ToastUtil.showToast("正在打开微信请稍后");
			wxApi.registerApp("YOUR_WEIXIN_APP_ID");

			// Requests the user-info scope, with the current time in milliseconds as the state.
			// Nothing here waits for the reply; the flow continues in LoginResultReceiver's
			// WEIXIN_LOGIN_RESULT branch.
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = System.currentTimeMillis()+"";
			wxApi.sendReq(req);
		} catch (Exception e) {
			// Any SDK exception is only printed; the user sees no message.
			e.printStackTrace();
		} finally {
			weixinPending = false;
		}

	}


	ProgressDialog progressDialog;
	LoginResultReceiver loginReceiver;

	private boolean weixinPending = false;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(loginReceiver!=null){
			unregisterReceiver(loginReceiver);
		}
	}
	/**
	 * Built before qqListener in loginWithQq because qqListener passes it to the profile request
	 * once login succeeds.
	 */
	private IUiListener userInfoListener;

	/**
	 * The chain runs tencent.login, then qqListener stores the openid and token, then the UserInfo
	 * request, then userInfoListener, which reads the nickname and calls loginWithOpenPlatform
	 * with type 3. Every error or cancel along the way dismisses the loading popup.
	 */
	private void loginWithQq() {
		AnalyticsHelper.onEvent(this, "6");
		if (tencent == null) {
			tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		}
		LoadingPopup.showLoading(this);
		userInfoListener = new IUiListener() {
			@Override
			public void onError(UiError uiError) {
				LoadingPopup.dismissLoading(BeforeLoginActivity.this);
			}

			@Override
			public void onComplete(Object o) {
				// A null result, a non-JSON result or a missing nickname dismisses the loading
				// popup without logging in.
				if (o == null) {
					LoadingPopup.dismissLoading(BeforeLoginActivity.this);
				} else {
					try {
						JSONObject json = (JSONObject) o;
						String nick = json.getString("nickname");
						// openId was set by qqListener before the profile request started, so here
						// it holds the QQ openid.
						loginWithOpenPlatform(3, BeforeLoginActivity.this.openId, nick);
					} catch (Exception e) {
						LoadingPopup.dismissLoading(BeforeLoginActivity.this);
					}
				}
			}

			@Override
			public void onCancel() {
				LoadingPopup.dismissLoading(BeforeLoginActivity.this);
				Logger.logDebug(this, "canceled");
			}
		};

		qqListener = new IUiListener() {
			@Override
			public void onError(UiError uiError) {
				LoadingPopup.dismissLoading(BeforeLoginActivity.this);
				Logger.logDebugValue(this, uiError);
			}

			@Override
			public void onComplete(Object o) {
				Logger.logDebugValue(this, o);
				if (o == null) {
					LoadingPopup.dismissLoading(BeforeLoginActivity.this);
				} else {
					try {
						JSONObject json = (JSONObject) o;
						int ret = json.getInt("ret");
						// Only ret 0 goes on. The openid, token and expiry are set on tencent so
						// that the QQToken given to UserInfo carries them.
						if (ret == 0) {
							String openID = json.getString("openid");
							BeforeLoginActivity.this.openId = openID;
							String accessToken = json.getString("access_token");
							String expires = json.getString("expires_in");

							tencent.setOpenId(openID);
							tencent.setAccessToken(accessToken, expires);
							QQToken qqToken = tencent.getQQToken();
							UserInfo info = new UserInfo(BeforeLoginActivity.this, qqToken);
							info.getUserInfo(BeforeLoginActivity.this.userInfoListener);


						}
					} catch (Exception e) {
						LoadingPopup.dismissLoading(BeforeLoginActivity.this);
					}
				}
			}

			@Override
			public void onCancel() {
				LoadingPopup.dismissLoading(BeforeLoginActivity.this);
			}
		};
		// Asks for the "all" scope. The SDK result can also arrive through onActivityResult, which
		// passes it on to qqListener.
		tencent.login(this, "all", qqListener);

	}


}
