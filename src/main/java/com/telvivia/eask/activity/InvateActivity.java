/*
 * Shows the user's invite code with a fixed description, and offers to share an invite by WeChat
 * or SMS. onCreate binds the views and fills the code from the session, and onClick dispatches the
 * back icon and both share buttons. Each share path builds an invite link from the session's
 * invite code and URL-encoded nickname, then logs an analytics event.
 */
package com.telvivia.eask.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telvivia.eask.R;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.util.AnalyticsHelper;
import com.telvivia.eask.util.ShareHelper;

import java.net.URLEncoder;

public class InvateActivity extends BaseActivity {


	@Bind(R.id.iv_back)
	ImageView ivBack;
	@Bind(R.id.tv_code)
	TextView tvCode;
	@Bind(R.id.tv_weixin)
	TextView tvWeixin;
	@Bind(R.id.tv_msg)
	TextView tvMsg;
	@Bind(R.id.tv_desc)
	TextView tv_desc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invate);
		setupTranslucentStatusBar();
		ButterKnife.bind(this);
		showInviteCode();
	}

	private void showInviteCode() {
		tvCode.setText(UserSession.inviteCode);
		showDescription();
	}

	void showDescription() {
		tv_desc.setText("邀请好友下载注册e问答，即可获得高额积分奖励，积分可兑换超值礼品哦～");
	}

	@OnClick({
			R.id.iv_back,
			R.id.tv_weixin,
			R.id.tv_msg
	})
	public void onClick(View view){
		switch(view.getId()){
			case R.id.iv_back:
				closeWithAnimation();
				break;
			case R.id.tv_weixin:
				shareWeixin();
				break;
			case R.id.tv_msg:
				sendSms();
				break;
		}
	}

	private void sendSms() {
		try {
			String userNick = UserSession.nick;
			// URLEncoder.encode throws on a null nick. The catch below absorbs it, so no SMS
			// screen opens but the event is still logged.
			userNick = URLEncoder.encode(userNick, "utf-8");
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The message body shows the raw nick, while the link's u parameter carries the
			// encoded one.
			intent.putExtra("sms_body","" + UserSession.nick + "邀请您使用e问答。" +
					"下载“e问答”，备孕·孕期·育儿问题免费咨询专家。 http://www.inviteapp.example/invite.html?c="+UserSession.inviteCode+"&u=" + userNick + " (e问答)");
			// If no app handles this type, startActivity throws and the catch prints the trace.
			intent.setType("vnd.android-dir/mms-sms");
			startActivity(intent);
		} catch(Exception e) {
			e.printStackTrace();
		}
		AnalyticsHelper.onEvent(this, "109");
	}

	ShareHelper shareHelper;
	private void shareWeixin() {
		// Created on the first share and reused for later ones.
		if (shareHelper == null)
			shareHelper = new ShareHelper(this);
		String userNick = UserSession.nick;
		try {
			// A null nick is not encoded, so string concatenation puts the text null into the u
			// parameter.
			if (userNick != null)
				userNick = URLEncoder.encode(userNick, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		shareHelper.shareWebpageWithThumb(0, "http://www.appservice.example/invite.html?c="+UserSession.inviteCode+"&u=" + userNick, UserSession.nick + "邀请您使用e问答", "下载“e问答”，备孕·孕期·育儿问题免费咨询专家。", "");
		AnalyticsHelper.onEvent(this,"108");
	}

	@Override
	public void onBackPressed() {
		closeWithAnimation();
	}

	/**
	 * Shared by the back icon and Back, so both leave with the same slide animation.
	 */
	private void closeWithAnimation() {
		finish();
		overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
	}
}
