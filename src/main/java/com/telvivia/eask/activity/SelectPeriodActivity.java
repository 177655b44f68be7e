/*
 * Lets the user pick one of seven options. Each pick saves its number, 1 to 7, through
 * UserSession.saveUserPd, broadcasts the change and closes the screen. Back navigation is allowed
 * only when the launching intent sets isCanClose to true.
 */
package com.telvivia.eask.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telvivia.eask.R;
import com.telvivia.eask.session.UserSession;

/**
 * Activity for selecting period
 */

public class SelectPeriodActivity extends BaseActivity{
	
	@Bind(R.id.ll_1)
	LinearLayout ll_1;
	@Bind(R.id.ll_2)
	LinearLayout ll_2;
	@Bind(R.id.ll_3)
	LinearLayout ll_3;
	@Bind(R.id.ll_4)
	LinearLayout ll_4;
	@Bind(R.id.ll_5)
	LinearLayout ll_5;
	@Bind(R.id.ll_6)
	LinearLayout ll_6;
	@Bind(R.id.iv_back)
	ImageView iv_back;
	/**
	 * Read once in onCreate; it governs both the back button's visibility and onBackPressed.
	 */
	boolean canClose=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_period);
		setupTranslucentStatusBar();
		// Binding must follow setContentView, so that the bound ids exist.
		ButterKnife.bind(this);
		canClose=getIntent().getBooleanExtra("isCanClose", false);
		if(canClose){
			iv_back.setVisibility(View.VISIBLE);
		}else{
			iv_back.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	public void onBackPressed() {
		// When canClose is false the back key is swallowed, and a selection is then the only way
		// out.
		if(canClose){
			super.onBackPressed();
			finish();
		}
	}

	@OnClick({R.id.iv_back,R.id.ll_1,R.id.ll_2,R.id.ll_3,R.id.ll_4,R.id.ll_5,R.id.ll_6,R.id.ll_7})
	public void onClick(View v){
		switch (v.getId()){
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.ll_7:
			changeUserType(7);
			break;
		case R.id.ll_4:
			changeUserType(4);
			break;
		case R.id.ll_5:
			changeUserType(5);
			break;	
		case R.id.ll_6:
			changeUserType(6);
			break;
		case R.id.ll_1:
			changeUserType(1);
			break;
		case R.id.ll_2:
			changeUserType(2);
			break;
		case R.id.ll_3:
			changeUserType(3);
			break;
		}
	}

	/**
	 * The value is saved before the broadcast, so receivers that read UserSession see the new
	 * choice.
	 */
	private void changeUserType(final int pd){
		UserSession.saveUserPd(this,pd);
		sendBroadcast(new Intent("com.telvivia.mamiso.CHANGE_USER_TYPE"));
		finish();
	}
}
