/*
 * Shows a first-run guide of three full-screen images in a swipeable pager, with a row of dots
 * marking the visible page. onCreate builds the pages and the dots, and updateIndicator repaints
 * the dots on each page change. Tapping the start button runs completeGuide, which records in the
 * "eask" preferences that the guide was seen, opens MainActivity and closes this screen. Back is
 * ignored, so the button is the only way out.
 */
package com.telvivia.eask.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telvivia.eask.R;
import com.telvivia.eask.adapter.ImageListPagerAdapter;
import com.telvivia.eask.application.BLYApplication;
import com.telvivia.eask.control.HackyViewPager;
import com.telvivia.eask.util.AnalyticsHelper;
import com.telvivia.eask.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends AppCompatActivity{
	SharedPreferences prefs;
	@Bind(R.id.viewpager)
	HackyViewPager viewPager;
	@Bind(R.id.ll_progress)
	LinearLayout ll_progress;
	@Bind(R.id.tv_tiyan)
	TextView tv_tiyan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window flags and the no-title feature are requested before setContentView, because
		// requestWindowFeature throws once content has been added.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  
		setContentView(R.layout.activity_guide);
		// Opened through the application instance; completeGuide writes the isGuide flag into this
		// same preferences file.
		prefs = BLYApplication.getInstance().getSharedPreferences("eask", MODE_PRIVATE);

		// Binding must follow setContentView so the required views can be found.
		ButterKnife.bind(this);

		// Pages show in insertion order, so guid3 is first, then guid1, then guid2.
		List<ImageView> listImages = new ArrayList<>();
		ImageView iv = new ImageView(this);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setImageResource(R.drawable.guid3);
		listImages.add(iv);
		iv = new ImageView(this);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setImageResource(R.drawable.guid1);
		listImages.add(iv);
		iv = new ImageView(this);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setImageResource(R.drawable.guid2);
		listImages.add(iv);

		ImageListPagerAdapter adapter = new ImageListPagerAdapter(listImages);
		final int pageSize = listImages.size();
		viewPager.setAdapter(adapter);

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Each dot is 10dp square with 6dp to its right, and all dots share this one LayoutParams
		// object.
		param.width = DensityUtil.dp2px(GuideActivity.this, 10);
		param.height = DensityUtil.dp2px(GuideActivity.this, 10);
		param.rightMargin = DensityUtil.dp2px(GuideActivity.this, 6);

		// One indicator dot per guide page
		ll_progress.removeAllViews();
		// Dot i is child i and is tagged with i, so child index equals page index: with three
		// pages the dots are children 0, 1 and 2.
		for(int i = 0; i < pageSize; i++){
			View v = new View(this);
			v.setLayoutParams(param);
			v.setTag(i);
			ll_progress.addView(v);
		}

		// setCurrentItem(0) on a fresh pager need not fire onPageSelected, so the first dot is
		// highlighted directly.
		currentPage = 0;
		viewPager.setCurrentItem(0);
		updateIndicator(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				updateIndicator(position);

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	int currentPage = 0;
	/**
	 * Paints the dot whose index equals position with the current drawable and every other dot
	 * with the normal one. A position past the last dot leaves all dots normal.
	 */
	private void updateIndicator(int position) {
		int count = ll_progress.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = ll_progress.getChildAt(i);
			if (v == null)
				continue;
			if (position == i) {
				v.setBackgroundDrawable(BLYApplication.getInstance().getResources().getDrawable(R.drawable.cylcyer_guide_current));
			}
			else {
				v.setBackgroundDrawable(BLYApplication.getInstance().getResources().getDrawable(R.drawable.cylcyer_guide_normal));
			}
		}
	}

	/**
	 * Empty override: Back does nothing, so the guide can be left only through the start button.
	 */
	@Override
	public void onBackPressed() {

	}
	
	@OnClick({
		R.id.tv_tiyan
	})
	public void onClick(View view){
		switch(view.getId()){
			case R.id.tv_tiyan:{
				completeGuide();
				break;
			}
		}
	}

	/**
	 * commit writes synchronously, so the flag is stored before MainActivity starts.
	 */
	private void completeGuide() {
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean("isGuide", true);
		ed.commit();
		startActivity(new Intent(this, MainActivity.class));
		finish();
		// finish only schedules the close, so the event is still logged with this activity as
		// context.
		AnalyticsHelper.onEvent(this, "10");
	}
}
