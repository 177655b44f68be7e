/*
 * Settings screen. onCreate inflates the layout, binds the views, and shows or hides view_new and
 * the exit label from UserSession state. onClick sends each tapped row to a navigation helper, to
 * logout, or to the update check. checkForUpdate runs its request asynchronously; the callback
 * stores the JSON in updateInfo and then messages handler, whose handleMessage calls
 * refreshNewVersionBadge. Forward navigation slides in from the right, and closing uses the
 * reverse animation pair.
 */
package com.telvivia.eask.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telvivia.eask.R;
import com.telvivia.eask.callback.JsonCallback;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.util.AnalyticsHelper;
import com.telvivia.eask.util.Logger;
import com.telvivia.eask.util.UpdateChecker;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

import org.json.JSONObject;

public class ConfigActivity extends BaseActivity {
	@Bind(R.id.tv_exit)
	TextView tv_exit;
	@Bind(R.id.rl_main)
	RelativeLayout rl_main;
	@Bind(R.id.view_new)
	View view_new;
	@Bind(R.id.tv_new_version)
	TextView tv_new_version;

	/**
	 * The message code that links the callback's sendEmptyMessage to the branch in handleMessage;
	 * messages with any other code are passed on untouched.
	 */
	private final int versionCheckWhat = 8088;

	/**
	 * Holds the last non-null update-check response. It stays null until one arrives and is set
	 * before the handler message is sent, so refreshNewVersionBadge sees it.
	 */
	private JSONObject updateInfo = null;

	/**
	 * Created while the activity is being constructed, so it is bound to the main thread's looper
	 * and handleMessage runs on the UI thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == versionCheckWhat) {
				refreshNewVersionBadge();
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config);
		setupTranslucentStatusBar();
		// Binding must follow setContentView so the ids resolve, and it must come before the
		// visibility calls below that use the bound fields.
		ButterKnife.bind(this);

		if (UserSession.spareFlag) {
			view_new.setVisibility(View.VISIBLE);
		} else {
			view_new.setVisibility(View.GONE);
		}

		// An empty token hides the exit label. token must be non-null, because isEmpty on null
		// throws.
		if (UserSession.token.isEmpty()) {
			tv_exit.setVisibility(View.GONE);
		} else {
			tv_exit.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * finish comes first, then the transition override, so the screen slides out to the right
	 * instead of using the default animation.
	 */
	private void closeWithAnim() {
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	public void onBackPressed() {
		closeWithAnim();
	}

	/**
	 * The generated binder attaches listeners to these same ids, and every one of them calls this
	 * method.
	 */
	@OnClick({R.id.iv_back, R.id.tv_exit, R.id.rl_about, R.id.rl_protol, R.id.rl_update, R.id.rl_feedback, R.id.rl_bbsrule })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			closeWithAnim();
			break;
		case R.id.rl_about:
			openAbout();
			break;
		case R.id.rl_protol:
			openProtocol();
			break;
		case R.id.rl_bbsrule:
			openBbsRule();
			break;
		case R.id.rl_feedback:
			openFeedback();
			break;
		case R.id.rl_update:
			checkForUpdate();
			break;
		case R.id.tv_exit:
			logout();
			break;

		default:
			break;
		}
	}

	private void openBbsRule() {
		Intent intent = new Intent(this, ViewSourcePageActivity.class);
		intent.putExtra("sourceName", "社区管理条例");
		intent.putExtra("isFav", false);
		intent.putExtra("isShare", false);
		intent.putExtra("sourceUrl", "http://www.app-site.example/help/postrule.html");
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	private void openAbout() {
		startActivity(new Intent(this, AboutUsActivity.class));
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	private void openProtocol() {
		startActivity(new Intent(this, ProtolActivity.class));
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	private void openFeedback() {
		startActivity(new Intent(this, FeedBackActivity.class));
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		AnalyticsHelper.onEvent(this, "99");
	}

	/**
	 * Clears the stored session, closes this screen, and broadcasts the logout action so that
	 * registered receivers can react.
	 */
	private void logout() {
		UserSession.clearSession(this);
		finish();
		sendBroadcast(new Intent("com.telvivia.eask.LOGIN_OUT"));
		AnalyticsHelper.onEvent(this, "110");
	}

	/**
	 * Builds an UpdateChecker over updateInfo. When isNewVersion is true, the label is hidden and
	 * promptUpdate(false) is called; otherwise the label is shown.
	 */
	protected void refreshNewVersionBadge() {
		UpdateChecker checker = new UpdateChecker(this, updateInfo);
		if (checker.isNewVersion()) {
			tv_new_version.setVisibility(View.GONE);
			checker.promptUpdate(false);
		} else {
			tv_new_version.setVisibility(View.VISIBLE);
		}
	}

	protected void checkForUpdate() {

		// Each tap sends a fresh request. onError is empty, so a failed request leaves updateInfo
		// and the label unchanged.
		OkHttpUtils.post().url("http://mobileapi.app-site.example/update/eask.json").build()
				.execute(new JsonCallback() {

					@Override
					public void onError(Call call, Exception e, int id) {

					}

					@Override
					public void onResponse(Object response, int id) {
						// Casts the parsed result to JSONObject and delegates to a, which does the
						// work.
						a((JSONObject)response, id);
					}

					public void a(JSONObject response, int id) {
						Logger.logDebugValue(ConfigActivity.this, response);
						// A null response is dropped without touching updateInfo or sending the
						// message.
						if (response != null) {
							updateInfo = response;
							// Hand the result back to the main thread to refresh the badge
							handler.sendEmptyMessage(versionCheckWhat);
						}
					}
				});

	}
}
