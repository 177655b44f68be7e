/*
 * Shows one encyclopedia-style web page inside a ProgressWebView, with a side menu for jumping
 * within the page and a popup for copying or sharing it. onCreate reads the profile passed under
 * "bk" and an optional anchor number under "nav", then loads the profile's address. When a page
 * finishes loading, a script reads the page's hidden 'navinfo' value and hands it back through the
 * JavaScript bridge into navInfo. The menu button builds its list from navInfo, so the menu stays
 * inert until that callback has run. The share popup sends the profile's fields to WeChat or QQ
 * through ShareHelper, and onDestroy tears the WebView down.
 */
package com.telvivia.eask.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.telvivia.eask.R;
import com.telvivia.eask.control.ProgressWebView;
import com.telvivia.eask.database.FavoriteDao;
import com.telvivia.eask.model.EventRecord;
import com.telvivia.eask.model.UserProfile;
import com.telvivia.eask.util.NetworkUtil;
import com.telvivia.eask.util.ShareHelper;
import com.telvivia.eask.util.ToastUtil;

import java.io.Serializable;

/**
 * 百科
 */
public class ViewBaiKeActivity extends BaseActivity {
	private Handler handler = new Handler();
	LinearLayout webContainer;
	ProgressWebView webView;
	WebSettings webSettings;
	PopupWindow sharePopup;
	PopupWindow menuPopup;
	LinearLayout rootLayout;
	TextView titleView;
	ImageView backButton;
	ImageView shareButton;
	ImageView gotopButton;
	ImageView menuButton;

	UserProfile entry;
	private String url;
	private String shareText = ""; // 复制到剪贴板的文字内容
	FavoriteDao helper = new FavoriteDao(this);
	private EventRecord pendingData = null;
	/**
	 * Set by the page through NavInfoBridge; entries are separated by '#' and each is
	 * "hash,label", for example "intro,Introduction#hist,History".
	 */
	String navInfo="";
	/**
	 * -1 means no anchor; any other value is appended to the page address as "#n".
	 */
	int navIndex=-1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_view_bai_ke);
		this.setupTranslucentStatusBar();
		// Only warns; the page load below still runs without a network.
		if (!NetworkUtil.isNetworkAvailable()) {
			ToastUtil.showToastWithGravity("\u6ca1\u6709\u53ef\u7528\u7684\u7f51\u7edc", Gravity.CENTER);
		}

		rootLayout = (LinearLayout) this.findViewById(R.id.detail_main_layout);
		// 获取传递来的参数
		try {
			Bundle info = getIntent().getExtras();
			if (info != null) {
				if (info.containsKey("bk")) {
					Serializable ser = info.getSerializable("bk");
					if (ser != null) {
						entry = (UserProfile) ser;
						if (entry.getTags() != null && entry.getTags().size() > 0) {
							// The first tag is kept as url and later passed to ShareHelper as the
							// share image or thumbnail.
							url = (String) entry.getTags().get(0);
							handler.post(new Runnable() {

								@Override
								public void run() {
								}
							});
						}
						
						// "nav" is only read when a non-null "bk" profile was supplied.
						if(info.containsKey("nav")){
							this.navIndex=info.getInt("nav");
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
				
		titleView=(TextView)this.findViewById(R.id.view_baike_name);
		titleView.setText(entry.getEmail());
		
		// paramaters
		webContainer = (LinearLayout) findViewById(R.id.layout_detail_webview);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		webView = new ProgressWebView(this.getApplicationContext());
		webContainer.addView(webView, params);
		// A blank page is shown first; the real address is loaded at the end of onCreate, after
		// the settings and WebViewClient are in place, so onPageFinished runs for it.
		webView.loadUrl("about:blank");

		
		gotopButton=(ImageView)this.findViewById(R.id.view_baike_gotop);
		gotopButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				webView.scrollTo(0, 0);				
			}
			
		});
		
		menuButton=(ImageView)this.findViewById(R.id.view_baike_menu);
		menuButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// menuShowing blocks a second popup while one is open; the dismiss listener clears
				// it.
				if(navInfo!=null && !navInfo.isEmpty() && !menuShowing){
					menuShowing=true;
					
					View menuLayout=ViewBaiKeActivity.this.getLayoutInflater().inflate(R.layout.pop_right_menu_bk, null, false);					
					LinearLayout navLayout=(LinearLayout)menuLayout.findViewById(R.id.right_menu_nav_linear);
					navLayout.removeAllViews();
					
					// Each entry must contain a comma. With "intro,Introduction#hist,History" two
					// rows are added, labelled Introduction and History, and tapping the first
					// runs gotoHash('intro') in the page.
					final String[] navItems=navInfo.split("#");
					for(String navItem:navItems){
						final String[] parts=navItem.split(",");
						
						LinearLayout itemLayout=(LinearLayout)ViewBaiKeActivity.this.getLayoutInflater().inflate(R.layout.item_right_menu_bk_one, null, false);
						TextView itemTextView=(TextView)itemLayout.findViewById(R.id.bk_item_textview);
						itemTextView.setText(parts[1]);
						navLayout.addView(itemLayout);
						
						itemLayout.setOnClickListener(new OnClickListener(){

							@Override
							public void onClick(View v) {
								webView.loadUrl("javascript:gotoHash('"+parts[0]+"')");
								if(menuPopup!=null)
									menuPopup.dismiss();
							}
							
						});
					}
					
					// The popup takes half the WebView's width and its full height. For a
					// 1080x1600 WebView it is 540x1600, shifted 540 right and 1600 up from the
					// WebView's bottom, so it covers the right half.
					int menuWidth=webView.getWidth()/2;
					int menuHeight=webView.getHeight();
					menuPopup=new PopupWindow(menuLayout,menuWidth,webView.getHeight(),true);
					menuPopup.setAnimationStyle(R.style.RightMenuBK);
					// Any touch on the menu background closes it and clears menuPopup; returning
					// false lets the touch carry on to the item rows.
					menuLayout.setOnTouchListener(new OnTouchListener(){

						@Override
						public boolean onTouch(View arg0, MotionEvent arg1) {
							if(menuPopup!=null && menuPopup.isShowing()){
								menuPopup.dismiss();
								menuPopup=null;
							}
							return false;
						}
						
					});
					
					menuPopup.setOnDismissListener(new OnDismissListener(){

						@Override
						public void onDismiss() {
							ViewBaiKeActivity.this.setWindowAlpha(1.0f);
							menuShowing=false;
						}
						
					});
					// The window is dimmed while the menu is open and set back to full opacity in
					// onDismiss.
					setWindowAlpha(0.8f);
					menuPopup.showAsDropDown(webView,menuWidth, -menuHeight);
				}
				
			}
			
		});
			
		webView.setDrawingCacheEnabled(true);		
		webSettings = webView.getSettings();
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		webSettings.setJavaScriptEnabled(true);
		// The name "local_obj" must match the object the script in onPageFinished calls.
		webView.addJavascriptInterface(new NavInfoBridge(), "local_obj");
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				if (webView != null) {
					webView.getSettings().setLoadsImagesAutomatically(true);
					
					// Runs after every finished page, so navInfo always reflects the page loaded
					// last.
					String getNvaInfoscript="javascript:window.local_obj.getNavinfo(document.getElementById('navinfo').value)";
					webView.loadUrl(getNvaInfoscript);
				}
			}
		});

		backButton = (ImageView) findViewById(R.id.view_source_back);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});

		shareButton = (ImageView) findViewById(R.id.share);
		shareButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showShareMenu();
			}
		});
		
		if(entry!=null)
			webView.loadUrl(entry.getAddress()+(this.navIndex!=-1?("#"+this.navIndex):""));
	}
	
	private boolean menuShowing=false;
	
	/**
	 * Changes the alpha of the whole activity window; both popups dim it when shown and restore
	 * 1.0 when dismissed.
	 */
	private void setWindowAlpha(float alpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = alpha;
		getWindow().setAttributes(lp);
	}
	
	final class NavInfoBridge {
    	@JavascriptInterface
        public void getNavinfo(String info) {
    		navInfo=info;
        }
    }
	
	// 分享菜单
	ShareHelper shareHelper = null;
	/**
	 * A new popup is built on every call, while shareHelper is created once and reused.
	 */
	protected void showShareMenu() {
		if (shareHelper == null) {
			shareHelper = new ShareHelper(this);
		}

		View contentView = LayoutInflater.from(this).inflate(R.layout.pop_menu_share_copy, null, false);
		sharePopup = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// 复制
		TextView labelCopy = (TextView) contentView.findViewById(R.id.tv_copy);
		labelCopy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) ViewBaiKeActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies whatever shareText holds at the moment of the tap.
				ClipData clip = ClipData.newPlainText("text", shareText);
				clipboard.setPrimaryClip(clip);

				ToastUtil.showToast("\u590d\u5236\u6210\u529f");
			}
		});

		// 分享到微信
		TextView labelWeixin = (TextView) contentView.findViewById(R.id.tv_weixin);
		// 分享到朋友圈
		TextView labelPyq = (TextView) contentView.findViewById(R.id.tv_pyq);

		labelWeixin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 0 and 1 choose between the two WeChat targets, chat and moments, as the labels
				// above show.
				shareToWeixin(0);
				sharePopup.dismiss();
			}
		});

		labelPyq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareToWeixin(1);
				sharePopup.dismiss();
			}
		});

		// 分享到QQ
		TextView labelQQ = (TextView) contentView.findViewById(R.id.tv_qq);
		labelQQ.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareToQq();
				sharePopup.dismiss();
			}
		});

		// 取消
		TextView labelCancel = (TextView) contentView.findViewById(R.id.tv_cancel);
		labelCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sharePopup.dismiss();
			}
		});

		// The background drawable, focus and outside-touch settings together let a tap outside the
		// popup dismiss it.
		sharePopup.setBackgroundDrawable(new BitmapDrawable());
		sharePopup.setFocusable(true);
		sharePopup.setOutsideTouchable(true);

		setWindowAlpha(0.9f);
		sharePopup.setAnimationStyle(R.style.popwin_anim_style);
		sharePopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
		sharePopup.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				setWindowAlpha(1f);
			}
		});
	}

	private void shareToQq() {
		if (entry != null) {
			// The query string marks the link as shared to QQ; email is passed as the title, phone
			// as the description and url as the image.
			shareHelper.shareToQQWithImage(entry.getAddress()+"?f=share&t=qq", entry.getEmail(), entry.getPhone(), url);
		}
	}

	private void shareToWeixin(int shareWay) {
		if (entry != null) {
			shareHelper.shareWebpageWithThumb(shareWay,entry.getAddress()+"?f=share&t=weixin", entry.getEmail(), entry.getPhone(), url);
		}
	}

	@Override
	public void onBackPressed() {
		// The custom transition is set after super so that system back animates the same way as
		// the back button.
		super.onBackPressed();
		this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
			// The WebView is blanked, detached from its container, emptied and destroyed before
			// the field is nulled; a failure here is only logged.
			webView.loadUrl("about:blank");				
			 webContainer.removeView(webView);
             webView.removeAllViews();
             webView.destroy();  
             webView=null;
		}catch(Exception ex){ex.printStackTrace();}

	}
}
