/*
 * Shows one external source page in a WebView built at runtime, with a title bar, an optional
 * share and favourite menu, and a loading and error overlay on ll_data_main. onCreate reads the
 * page's name, URL, description and flags from the intent extras, derives a share URL tagged with
 * the device uuid, and loads the plain source URL. PageClient drives the overlay and sets
 * pageLoaded, which gates showShareMenu. When isBaike is set, PageClient pulls the page's desc
 * element text through JsBridge into sourceDesc, which sharing and favourites then use. Favourites
 * go through FavoriteDao, keyed by sourceUrl and the current user's uid.
 */
package com.telvivia.eask.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telvivia.eask.R;
import com.telvivia.eask.application.BLYApplication;
import com.telvivia.eask.database.FavoriteDao;
import com.telvivia.eask.model.EventRecord;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.util.AnalyticsHelper;
import com.telvivia.eask.util.LoadingViewUtil;
import com.telvivia.eask.util.Logger;
import com.telvivia.eask.util.ShareHelper;
import com.telvivia.eask.util.ToastUtil;

import org.json.JSONObject;

public class ViewSourcePageActivity extends BaseActivity implements OnClickListener {
	/**
	 * Created in onCreate rather than inflated, so onDestroy can detach and destroy it. It is null
	 * after onDestroy.
	 */
	WebView webView;
	@Bind(R.id.ll_data_main)
	LinearLayout ll_data_main;
	/**
	 * Read from the extras. It decides whether the share button is shown and wired up.
	 */
	boolean isShare = false;
	@Bind(R.id.layout_detail_webview)
	LinearLayout layout_detail_webview;
	@Bind(R.id.iv_back)
	ImageView iv_back;
	@Bind(R.id.tv_nav_title)
	TextView tv_nav_title;
	String sourceName = "";
	String sourceUrl = "";
	String sourceDesc = "";
	String sourceImage = "";
	int sourceType = 0;
	/**
	 * When true, fullUrl gets an extra f=share parameter. The flag is also stored in a favourite's
	 * note.
	 */
	boolean isAddShareFlag = false;

	boolean isBaike = false;

	@Bind(R.id.iv_share)
	ImageView iv_share;

	/**
	 * The URL handed to share targets: sourceUrl plus the uuid and, optionally, the share flag.
	 * The WebView itself loads sourceUrl.
	 */
	String fullUrl = "";
	String favType = "";

	/**
	 * Picks the menu icon and decides whether the popup includes the favourite button.
	 */
	boolean isFav = false;
	/**
	 * Parsed as a long only when a favourite is removed.
	 */
	String shareId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_view_source_page);
		ButterKnife.bind(this);
		setupTranslucentStatusBar();
		LoadingViewUtil.showLoading(this, ll_data_main);
		// 动态创建容器放置webview
		LinearLayout.LayoutParams param_webview = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		webView = new WebView(this);
		layout_detail_webview.addView(webView, param_webview);
		try {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				shareId = extras.getString("shareId", "");
				if (extras.containsKey("isAddShareFlag")) {
					isAddShareFlag = extras.getBoolean("isAddShareFlag", false);
				}
				if (extras.containsKey("sourceName")) {
					sourceName = extras.getString("sourceName", "");
				}
				if (extras.containsKey("sourceUrl")) {
					sourceUrl = extras.getString("sourceUrl", "");
					fullUrl = sourceUrl;
					if (fullUrl.indexOf("?") == -1) {
						fullUrl = fullUrl + "?uuid=" + BLYApplication.getInstance().uuid;
					} else {
						fullUrl = fullUrl + "&uuid=" + BLYApplication.getInstance().uuid;
					}
					if (isAddShareFlag) {
						fullUrl = fullUrl + "&f=share";
					}
				}

				if (extras.containsKey("isShare")) {
					isShare = extras.getBoolean("isShare", false);
				}

				if (extras.containsKey("isFav")) {
					isFav = extras.getBoolean("isFav", false);
				}

				if (extras.containsKey("sourceDesc")) {
					sourceDesc = extras.getString("sourceDesc", "");
					Logger.logDebug("sourceDesc", sourceDesc);
				}

				if (extras.containsKey("sourceImage")) {
					sourceImage = extras.getString("sourceImage", "");
				}

				if (extras.containsKey("sourceType")) {
					sourceType = extras.getInt("sourceType", 0);
				}

				if (extras.containsKey("isBaike")) {
					isBaike = extras.getBoolean("isBaike", false);
				}

				if (extras.containsKey("favType")) {
					favType = extras.getString("favType", "");
				}

				// Runs only when extras exist. Otherwise the icon from the layout stays.
				if (isFav) {
					iv_share.setImageResource(R.drawable.diandiandian);
				} else {
					iv_share.setImageResource(R.drawable.fengxiang1_white);
				}
			}

		} catch (Exception e) {
			// If reading the extras throws, the fields not yet read keep their defaults. With no
			// sourceUrl, the check below shows the error view.
			e.printStackTrace();
		}

		if (isShare) {
			iv_share.setVisibility(View.VISIBLE);
			// This replaces the debounced listener attached by the binder, so share taps call
			// onClick directly.
			iv_share.setOnClickListener(this);
		} else {
			iv_share.setVisibility(View.GONE);
		}

		// 设置一个空白背景
		webView.setBackgroundColor(getResources().getColor(R.color.white));
		// 开启适应屏幕
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(false);
		webView.setDrawingCacheEnabled(true);
		// 打开js支持
		webView.getSettings().setJavaScriptEnabled(true);
		// 同意缩放
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(true);
		// 设置自动自适应
		webView.getSettings().setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
		webView.getSettings().setPluginState(PluginState.ON);
		webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		webView.getSettings().setAllowFileAccessFromFileURLs(false);
		webView.getSettings().setAllowContentAccess(true);

		// 加载该网页
		if (sourceUrl != null && !sourceUrl.isEmpty()) {
			webView.loadUrl(sourceUrl);
		} else {
			LoadingViewUtil.hideLoading(ll_data_main);
			LoadingViewUtil.showLoadError(this, ll_data_main);
		}

		tv_nav_title.setText(sourceName);
		webView.addJavascriptInterface(new JsBridge(), "local_obj");
		webView.setWebViewClient(new PageClient());
		// Used by updateFavoriteButton and toggleFavorite, both of which run only from the share
		// menu.
		favoriteManager = new FavoriteDao(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super so this slide-out animation replaces the default exit transition.
		this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 销毁WebView
		try {
			// The page is blanked first. PageClient filters out about:blank, so this load neither
			// hides the error view nor sets pageLoaded. The WebView is then removed from its
			// parent before it is destroyed.
			webView.loadUrl("about:blank");
			layout_detail_webview.removeView(webView);
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	@OnClick({ R.id.iv_back, R.id.iv_share })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back: {
			this.onBackPressed();
		}
			break;
		case R.id.iv_share: {
			showShareMenu();
		}
			break;

		}
	}

	private void shareToQq() {
		shareHelper.shareToQQWithImage(fullUrl, sourceName, sourceDesc, null);
		trackEvent(3);
	}

	/**
	 * Share target 0 is tracked as event 0 and any other target as event 1. QQ shares are tracked
	 * as 3, and this class never sends 2.
	 */
	private void shareToTarget(int target) {
		shareHelper.shareWebpageWithThumb(target, fullUrl, sourceName, sourceDesc, null);
		trackEvent(target == 0 ? 0 : 1);
	}

	/**
	 * Sends an analytics event, with a distinct id for each share target, only when sourceType is
	 * 1. Other source types send nothing.
	 */
	protected void trackEvent(int target) {
		switch (target) {
		case 0: {
			if (sourceType == 1) {
				AnalyticsHelper.onEvent(this, "27");
			}
		}
			break;
		case 1: {
			if (sourceType == 1) {
				AnalyticsHelper.onEvent(this, "28");
			}
		}
			break;
		case 2: {
			if (sourceType == 1) {
				AnalyticsHelper.onEvent(this, "29");
			}
		}
			break;
		case 3: {
			if (sourceType == 1) {
				AnalyticsHelper.onEvent(this, "30");
			}
		}
			break;
		}
	}

	/**
	 * Dims the whole activity window to 0.9 while the popup is shown. The dismiss listener
	 * restores it to 1.
	 */
	private void setWindowAlpha(float alpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = alpha;
		getWindow().setAttributes(lp);
	}

	PopupWindow sharePopup;
	ShareHelper shareHelper = null;
	/**
	 * Set true by onPageFinished for any URL other than about:blank and cleared by
	 * onReceivedError. showShareMenu does nothing while it is false.
	 */
	boolean pageLoaded = false;
	boolean loadFailed = false;

	FavoriteDao favoriteManager;

	/**
	 * A new popup is inflated on every tap. When isFav is set, the share-only layout is replaced
	 * by the one with the favourite button.
	 */
	protected void showShareMenu() {
		if (pageLoaded) {
			if (shareHelper == null) {
				shareHelper = new ShareHelper(ViewSourcePageActivity.this);
			}
			// 一个自定义的布局，作为显示的内容
			View contentView = LayoutInflater.from(this).inflate(R.layout.pop_menu_share_only, null, false);
			// Both layouts must contain tv_pyq, tv_weixin, tv_qq and tv_cancel, because those ids
			// are looked up whichever layout was inflated.
			if (isFav) {
				contentView = LayoutInflater.from(this).inflate(R.layout.pop_menu_share_fav, null, false);
				final TextView favButton = (TextView) contentView.findViewById(R.id.tv_fav);
				updateFavoriteButton(favButton);
				favButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						toggleFavorite(favButton);
						// Dismissing the popup fires the dismiss listener, which restores the
						// window alpha.
						ViewSourcePageActivity.this.sharePopup.dismiss();
					}
				});
			}

			sharePopup = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			TextView tv_pyq = (TextView) contentView.findViewById(R.id.tv_pyq);
			TextView tv_weixin = (TextView) contentView.findViewById(R.id.tv_weixin);
			tv_weixin.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					shareToTarget(0);
					ViewSourcePageActivity.this.sharePopup.dismiss();
				}
			});
			tv_pyq.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					shareToTarget(1);
					ViewSourcePageActivity.this.sharePopup.dismiss();
				}
			});

			TextView tv_qq = (TextView) contentView.findViewById(R.id.tv_qq);
			tv_qq.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					shareToQq();
					ViewSourcePageActivity.this.sharePopup.dismiss();
				}
			});
			TextView tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
			tv_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewSourcePageActivity.this.sharePopup.dismiss();
				}
			});

			// 设置好参数之后再show
			sharePopup.setBackgroundDrawable(new BitmapDrawable());// 要为popupwindow设置一个背景才有效
			// 设置popupwindow可获得焦点
			sharePopup.setFocusable(true);
			// 点击其他地方消失
			sharePopup.setOutsideTouchable(true);

			setWindowAlpha(0.9f);

			// 设置popup出现和消失的动画效果
			sharePopup.setAnimationStyle(R.style.popwin_anim_style);

			ViewGroup parent = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
			// The anchor only supplies a window. Gravity.BOTTOM with zero offsets pins the popup
			// to the bottom edge of the screen.
			sharePopup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

			sharePopup.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					setWindowAlpha(1f);
				}
			});
		}
	}

	private void toggleFavorite(TextView favButton) {
		// With an empty token the user is not logged in. The login screen opens and an analytics
		// event is recorded, and the favourite is left unchanged.
		if (UserSession.token.isEmpty()) {
			Intent loginIntent = new Intent(this, BeforeLoginActivity.class);
			loginIntent.putExtra("isDefault", false);
			startActivity(loginIntent);
			AnalyticsHelper.onEvent(this, "113");
		} else {
			// The button text doubles as the state. updateFavoriteButton sets the add or remove
			// label from a DAO lookup, and each branch here flips the label after changing the
			// favourite.
			if ("收藏".equals(favButton.getText().toString())) {
				EventRecord record = new EventRecord();
				// createdAt holds sourceUrl's int hash widened to a long, so a hash of -12345 is
				// stored as -12345L. summary holds sourceUrl and rating holds the uid, the same
				// pair passed to the DAO's lookup and remove calls.
				record.setCreatedAt(Long.valueOf(sourceUrl.hashCode()));
				record.setUpdatedAt(System.currentTimeMillis());
				record.setPriority(-2);
				record.setTitle(sourceName);
				record.setSummary(sourceUrl);
				record.setRating(UserSession.uid);
				try {
					// If building the JSON note throws, the record is still saved but without a
					// note, and no success toast is shown.
					JSONObject noteObj = new JSONObject();
					noteObj.put("sourceDesc", sourceDesc);
					noteObj.put("favType", favType);
					noteObj.put("isAddShareFlag", isAddShareFlag);
					noteObj.put("isBaike", isBaike);
					record.setNote(noteObj.toString());
					ToastUtil.showToast("收藏成功");
				} catch (Exception e) {
					e.printStackTrace();
				}
				favoriteManager.addFavorite(record);
				favButton.setText("取消收藏");
			} else {
				favoriteManager.removeFavoriteBySource(sourceUrl, UserSession.uid);
				favButton.setText("收藏");
				ToastUtil.showToast("取消收藏成功");
				// 尝试广播
				Intent removeBroadcastIntent = new Intent("com.telvivia.eask.DELETE_SEARCH_FAV");
				// The id defaults to -1 whenever shareId does not parse. For example, an empty
				// shareId throws NumberFormatException and the broadcast carries -1.
				long id = -1;
				try {
					id = Long.parseLong(shareId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				removeBroadcastIntent.putExtra("i", id);
				sendBroadcast(removeBroadcastIntent);
			}
		}
	}

	private void updateFavoriteButton(TextView favButton) {
		// When logged out, the button keeps the text from its layout, so a tap leads to
		// toggleFavorite's login branch.
		if (UserSession.token.isEmpty()) {
		} else {
			if (favoriteManager.isFavoriteBySource(sourceUrl, UserSession.uid)) {
				favButton.setText("取消收藏");
			} else {
				favButton.setText("收藏");
			}
		}
	}

	// 建立Js访问Android类事件桥，getDesc为javascript里要调用的方法名
	final class JsBridge {
		/**
		 * Called from the page's JavaScript on a WebView background thread, not the UI thread. It
		 * only assigns sourceDesc, which later share and favourite actions read.
		 */
		@JavascriptInterface
		public void getDesc(final String str) {
			Logger.logDebug("InJavaScriptLocalObj", "getDesc->" + str);
			sourceDesc = str;
		}
	}

	/**
	 * Keeps all navigation inside this WebView and drives the loading and error overlay and the
	 * pageLoaded flag.
	 */
	public class PageClient extends WebViewClient {

		// WebViewClient就是帮助WebView去处理一些页面控制和请求通知的
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.logDebug(ViewSourcePageActivity.this, "shouldOverrideUrlLoading:" + url);
			// 增加在当前webview重新load 需要的url
			view.loadUrl(url);
			// Returning true after loading the URL manually keeps every link in this WebView.
			return true;
		}

		// 开始载入页面时调用
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// about:blank is loaded by onReceivedError and onDestroy. Skipping it here keeps the
			// error view that onReceivedError has just shown.
			if (!"about:blank".equals(url)) {
				LoadingViewUtil.hideLoadError(ll_data_main);
			}
			Logger.logDebugMessage("onPageStarted");
		}

		// url = URL的字符串, 在网页完成后被调用。
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Logger.logDebug("onPageFinished", url);
			if (!url.equals("about:blank")) {
				// 延迟隐藏加载视图
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						LoadingViewUtil.hideLoading(ll_data_main);
					}
				}, 100);
				// Set at once, so the share menu can open even before the delayed hide has removed
				// the spinner.
				pageLoaded = true;
				if (isBaike) {
					// The javascript: URL passes the text of the element with id desc to
					// local_obj.getDesc. It is skipped once the activity is finishing, because
					// webView is nulled in onDestroy.
					if (!isFinishing()) {
						try {
							webView.loadUrl("javascript:window.local_obj.getDesc(document.getElementById('desc').innerText)");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// 有错误时触发这个
			super.onReceivedError(view, errorCode, description, failingUrl);
			Logger.logDebugMessage("onReceivedError");
			// Clears pageLoaded so the share menu stays closed, swaps the spinner for the error
			// view, then blanks the page. The blank load's callbacks are filtered out above.
			pageLoaded = false;
			loadFailed = true;
			LoadingViewUtil.hideLoading(ll_data_main);
			LoadingViewUtil.showLoadError(ViewSourcePageActivity.this, ll_data_main);
			webView.loadUrl("about:blank");
		}

	}
}
