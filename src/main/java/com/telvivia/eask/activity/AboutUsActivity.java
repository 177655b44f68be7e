/*
 * Shows the about screen locked to portrait. It reads the app's own version name from the package
 * manager into the version label. Both the back icon and the system back key close it with the
 * same left-to-right slide.
 */
package com.telvivia.eask.activity;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivia.eask.R;

public class AboutUsActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_about_us);
		setupTranslucentStatusBar();
		TextView TvAboutYes = (TextView) findViewById(R.id.about_version);
		PackageManager manager;
		try { 
			manager = this.getPackageManager(); 
			String packageName = this.getApplication().getPackageName(); 
			// Flag 0 asks for no extra package data, and only versionName is read. If the lookup
			// fails, the trace is printed and the label keeps its layout text.
			PackageInfo    info = manager.getPackageInfo(packageName, 0);
			
			TvAboutYes.setText("版本信息："+ info.versionName);
		} catch (Exception e) { 
			e.printStackTrace(); 
		}

		ImageView temp = (ImageView) findViewById(R.id.about_back);
		temp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishWithAnimation();
			}
		});
	}
	
	

	/**
	 * The transition is applied after finish so that it replaces the default exit animation.
	 */
	protected void finishWithAnimation(){
		finish();
		overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.in_from_left,
				R.anim.out_to_right);
	}
}
