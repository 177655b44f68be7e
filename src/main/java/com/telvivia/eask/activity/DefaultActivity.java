/*
 * Status-choice screen. onCreate reads three launch flags from the intent and registers a receiver
 * for the change-user-type action, which onDestroy unregisters. Two choices open follow-up screens
 * and pass isDefault along. The third posts status 3 with the current time, saves it to
 * UserSession on success, and then either opens MainActivity or broadcasts the change-user-type
 * action before finishing. Back handling uses closeBeforeLogin and showLogin to decide whether to
 * clear the session, broadcast a close signal, and return to BeforeLoginActivity.
 */
package com.telvivia.eask.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.telvivia.eask.R;
import com.telvivia.eask.application.BLYApplication;
import com.telvivia.eask.callback.JsonCallback;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.util.AnalyticsHelper;
import com.telvivia.eask.util.JsonUtil;
import com.telvivia.eask.util.LoadingPopup;
import com.telvivia.eask.util.ResponseUtil;
import com.telvivia.eask.util.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

import org.json.JSONObject;

public class DefaultActivity extends BaseActivity {
	@Bind(R.id.iv_back)
	ImageView iv_back;
	/**
	 * Forwarded to the follow-up screens. In onBeiyunClick it chooses between opening MainActivity
	 * and broadcasting a type change. It defaults to true when the intent lacks the extra.
	 */
	private boolean isDefault = true;
	private boolean closeBeforeLogin = true;
	private boolean showLogin = false;
	/**
	 * True while the status request is in flight. onBeiyunClick returns early while it is set, so
	 * repeated taps send one request, and both callback paths reset it.
	 */
	private boolean requesting = false;

	ChangeUserTypeReceiver changeUserTypeReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_default);
		ButterKnife.bind(this);
		setupTranslucentStatusBar();
		BLYApplication.getInstance().pushActivity(this);
		isDefault = getIntent().getBooleanExtra("isDefault", true);
		showLogin = getIntent().getBooleanExtra("isShowLogin", false);
		closeBeforeLogin = getIntent().getBooleanExtra("isCloseBeforeLogin",
				true);

		// The receiver finishes this screen when the change-user-type action arrives, including
		// the broadcast this activity sends itself.
		changeUserTypeReceiver = new ChangeUserTypeReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.telvivia.mamiso.CHANGE_USER_TYPE");
		registerReceiver(changeUserTypeReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver in onCreate; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		unregisterReceiver(changeUserTypeReceiver);
	}

	public void onPregnantClick(View view) {
		Intent intent = new Intent(DefaultActivity.this,
				PregnantInitActivity.class);
		intent.putExtra("isDefault", isDefault);
		startActivity(intent);
		AnalyticsHelper.onEvent(this, "112");
	}

	public void onHaveBabyClick(View view) {
		Intent intent = new Intent(DefaultActivity.this,
				HaveBabyInitActivity.class);
		intent.putExtra("isDefault", isDefault);
		startActivity(intent);
		AnalyticsHelper.onEvent(this, "112");
	}

	public void onBeiyunClick(View view) {
		if (requesting) {
			return;
		}
		requesting = true;
		LoadingPopup.showLoading(this);
		// The same timestamp is sent as parameter b and saved locally on success, so the request
		// and the session store one value.
		final long timestamp = System.currentTimeMillis();
		OkHttpUtils.post()
				.url("http://mobileapi.app-site.example/eask/User?fn=setstatus")
				.addParams("s", "3")
				.addParams("b", "" + timestamp).build()
				.execute(new JsonCallback() {

					@Override
					public void onError(Call call, Exception e, int id) {
						LoadingPopup.dismissLoading(DefaultActivity.this);
						requesting = false;
						ToastUtil.showToast(DefaultActivity.this,
								"保存失败，请检查网络");
					}

					@Override
					public void onResponse(Object response, int id) {
						a((JSONObject)response, id);
					}

					public void a(JSONObject response, int id) {

						// The flag and the loader are cleared before the result is checked, so a
						// failed save still allows another tap.
						requesting = false;
						LoadingPopup.dismissLoading(DefaultActivity.this);
						// A result of 0 from checkResponse is the success path; any other value
						// shows the response's error field in a toast.
						if (ResponseUtil.checkResponse(DefaultActivity.this,
								response) == 0) {
							UserSession.saveTypeAndBirth(DefaultActivity.this,
									3, timestamp);
							if (isDefault) {
								Intent intent = new Intent(
										DefaultActivity.this, MainActivity.class);
								startActivity(intent);
								AnalyticsHelper.onEvent(DefaultActivity.this,
										"10");
							} else {
								// Broadcasting instead of opening MainActivity lets every
								// registered receiver react, this activity's own receiver
								// included.
								sendBroadcast(new Intent(
										"com.telvivia.mamiso.CHANGE_USER_TYPE"));
							}
							finish();
						} else {
							ToastUtil.showToast(DefaultActivity.this, JsonUtil.optString(response,
									"error"));
						}
					}
				});
	}

	@Override
	public void onBackPressed() {
		// When closeBeforeLogin is false, the session is cleared; otherwise the close-before
		// action is broadcast instead.
		if (!closeBeforeLogin) {
            AnalyticsHelper.onEvent(this, "113");
			UserSession.clearSession(this);
		} else {
		    sendBroadcast(new Intent("com.telvivia.mamiso.LOGIN_OK_CLOSE_BEFORE"));
		}
		finish();
		// With showLogin set, the session is cleared whichever branch ran above, and
		// BeforeLoginActivity is started with cancelExit true after this screen has been finished.
		if (showLogin) {
			UserSession.clearSession(this);
			Intent intent = new Intent(this, BeforeLoginActivity.class);
			intent.putExtra("cancelExit", true);
			startActivity(intent);
		}
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	/**
	 * Sends the on-screen back button through the same logic as the system back key.
	 */
	public void onBackClick(View view) {
		onBackPressed();
	}

	class ChangeUserTypeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.telvivia.mamiso.CHANGE_USER_TYPE".equals(intent
					.getAction())) {
				finish();
			}
		}
	}
}
