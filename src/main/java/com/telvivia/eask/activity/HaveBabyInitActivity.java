/*
 * Lets the user pick a baby's birth date and saves it as user type 2. onCreate fills the labels
 * from the session for type 2 users, embeds a DatePicker whose changes rewrite the date and status
 * labels, and reads the isDefault extra. onBtnOkClick parses the date label back into a Date.
 * Without a token it stores the choice locally and moves to login; otherwise it posts it, and on
 * success saves it and either opens MainActivity or broadcasts a type change. The label text is
 * the only state passed from picker to submit.
 */
package com.telvivia.eask.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telvivia.eask.R;
import com.telvivia.eask.callback.JsonCallback;
import com.telvivia.eask.datepicker.DatePicker;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.util.AnalyticsHelper;
import com.telvivia.eask.util.JsonUtil;
import com.telvivia.eask.util.LoadingPopup;
import com.telvivia.eask.util.PregnancyDateUtils;
import com.telvivia.eask.util.ResponseUtil;
import com.telvivia.eask.util.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;

import org.json.JSONObject;

public class HaveBabyInitActivity extends BaseActivity {

	@Bind(R.id.tv_rili)
	TextView tv_rili;
	@Bind(R.id.ll_date_picker)
	LinearLayout ll_date_picker;
	@Bind(R.id.tv_status)
	TextView tv_status;

	private boolean isDefault = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_have_baby_init);
		setupTranslucentStatusBar();
		ButterKnife.bind(this);

		// Selectable range: from 18 years ago up to today
		Calendar ca = Calendar.getInstance();
		// date and late both start as now, and early is 18 years before now. late is replaced by
		// the saved birth date only for type 2 users.
		Date date = ca.getTime();
		Date late = ca.getTime();
		ca.add(Calendar.YEAR, -18);
		Date early = ca.getTime();

		if (UserSession.userType == 2) {
			tv_rili.setText(PregnancyDateUtils.formatDate(UserSession.babyBirth, "yyyy年MM月dd日"));
			late = new Date(UserSession.babyBirth);
			tv_status.setText("（" + PregnancyDateUtils.getStatusText(2, late.getTime()) + "）");
		}
		else {
			// onBtnOkClick checks for this dash placeholder to reject a submit with no date
			// chosen.
			tv_rili.setText("—年—月—日");
			tv_status.setText("");
		}

		DatePicker dp = new DatePicker(HaveBabyInitActivity.this,early,date,late);
		dp.setDateChangeListener(new DatePicker.OnDateChangeListener() {
			@Override
			public void onDateChanged(int year, int month, int day) {
				// Month and day are zero-padded to fit the yyyy年MM月dd日 pattern. For example, 2020,
				// 3, 7 becomes 2020年03月07日, which onBtnOkClick later parses back.
				String birthStr = year + "年" + (month < 10 ? ("0" + month) : month) + "月" + (day < 10 ? ("0" + day) : day) + "日";
				Date birth = PregnancyDateUtils.parseDate(birthStr, "yyyy年MM月dd日");
				tv_status.setText("（" + PregnancyDateUtils.getStatusText(2, birth.getTime()) + "）");
				tv_rili.setText(birthStr);
			}
		});
		ll_date_picker.addView(dp);

		// The extra defaults to true; false makes a successful save broadcast a type change
		// instead of opening MainActivity.
		isDefault = getIntent().getBooleanExtra("isDefault", true);
	}

	/**
	 * Blocks a second request while one is pending, and is reset on both response and error.
	 */
	boolean submitting = false;
	public void onBtnOkClick(View view) {
		final String birthStr = tv_rili.getText().toString();
		// Rejects an empty label or one still holding the dash placeholder.
		if (birthStr.isEmpty() || birthStr.indexOf("—") != -1) {
			ToastUtil.showToast(this, "请选择宝宝生日");
			return;
		}
		if (submitting) return;
		final Date birth = PregnancyDateUtils.parseDate(birthStr, "yyyy年MM月dd日");
		if (birth != null) {
			// Not logged in: keep the choice locally and continue to login
			if (UserSession.token.isEmpty()) {
				// Saved at once with type 2, and isDefault is passed on to the login screen.
				UserSession.saveTypeAndBirth(this, 2, birth.getTime());
				finish();
				Intent intent = new Intent(this, BeforeLoginActivity.class);
				intent.putExtra("isDefault",isDefault);
				startActivity(intent);
				AnalyticsHelper.onEvent(this, "10");
				return;
			}
			// Set before the request, so taps during the call return early at the submitting
			// check.
			submitting = true;
			LoadingPopup.showLoading(this);
			// s carries the status 2 and b the birth date in epoch milliseconds.
			OkHttpUtils.post().url("http://mobileapi.appservice.example/eask/User?fn=setstatus")
					.addParams("s", 2+"")
					.addParams("b", birth.getTime() + "")
					.build().execute(new JsonCallback() {
						@Override
						public void onResponse(Object response, int id) {
							handleResponse((JSONObject) response,id);
						}

						@Override
						public void onError(Call call, Exception e, int id) {
							submitting = false;
							LoadingPopup.dismissLoading(HaveBabyInitActivity.this);
							ToastUtil.showToast(HaveBabyInitActivity.this, "保存失败，请检查网络");
						}

						public void handleResponse(JSONObject response, int id) {
							LoadingPopup.dismissLoading(HaveBabyInitActivity.this);
							submitting = false;
							// A result of 0 means success, and only then is the session updated,
							// unlike the token-less path, which saves immediately.
							int errNo = ResponseUtil.checkResponse(HaveBabyInitActivity.this,response);
							if (errNo == 0) {
								UserSession.saveTypeAndBirth(HaveBabyInitActivity.this, 2, birth.getTime());
								if(isDefault){
									Intent intent = new Intent(HaveBabyInitActivity.this, MainActivity.class);
									startActivity(intent);
									AnalyticsHelper.onEvent(HaveBabyInitActivity.this,"10");
								} else {
									// When this is not the default flow, other screens learn of
									// the change through this broadcast action and this screen
									// just closes.
									sendBroadcast(new Intent("com.telvivia.mamiso.CHANGE_USER_TYPE"));
								}
								finish();
							}
							else {
								ToastUtil.showToast(HaveBabyInitActivity.this, JsonUtil.optString(response,"error"));
							}
						}
					});
		}
		else {
			ToastUtil.showToast(this, "请选择宝宝生日");
		}
	}

	@OnClick({
			R.id.iv_back,
	})
	public void onClick(View view){
		switch(view.getId()){
			case R.id.iv_back:
				finish();
				overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
				break;
		}
	}

	/**
	 * Uses the same slide animation as the back icon.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
	}
}
