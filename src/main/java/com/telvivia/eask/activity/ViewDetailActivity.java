/*
 * Shows one shared post in an embedded WebView, fetched by its id from the service, with a bottom
 * menu to favorite it, copy its text, share it, report it or change the text size. onCreate reads
 * the id and source from the intent, builds the WebView and calls loadShareDetail. The response
 * callback fills the share fields and loads the HTML; the menu handlers and share methods read
 * those fields, so they see blanks or nulls until a response has arrived. A background thread
 * advances the progress bar while the loading flag is set, and the callbacks clear it. The chosen
 * text size is kept per user in shared preferences and restored on the next open.
 */
package com.telvivia.eask.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvivia.eask.R;
import com.telvivia.eask.application.BLYApplication;
import com.telvivia.eask.callback.BenefitDetailCallback;
import com.telvivia.eask.callback.JsonCallback;
import com.telvivia.eask.control.ProgressWebView;
import com.telvivia.eask.database.FavoriteDao;
import com.telvivia.eask.model.EventRecord;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.util.AnalyticsHelper;
import com.telvivia.eask.util.DensityUtil;
import com.telvivia.eask.util.Logger;
import com.telvivia.eask.util.NetworkUtil;
import com.telvivia.eask.util.ShareHelper;
import com.telvivia.eask.util.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewDetailActivity extends BaseActivity {
	WebView webView;
	ImageView backButton;
	SharedPreferences prefs;
	PopupWindow fontPopup;
	WebSettings webSettings;
	View fontView;
	PopupWindow shareMenu;
	LinearLayout mainLayout;

	ProgressBar progressBar;
	LinearLayout webContainer;

	private Handler handler = new Handler();

	/**
	 * Id of the post to show. It comes from the "shareId" extra and is replaced by the numeric "s"
	 * value of the response, which is then the id used for favorites and share links.
	 */
	private String shareId = "";

	private String shareTitle;
	private String shareText = "";
	private String sourceName = "";
	private String shareImage;
	private String shareUser;
	FavoriteDao favoriteDao = new FavoriteDao(this);
	private LinearLayout errorView;
	private EventRecord shareInfo = null;
	/**
	 * Text size level from 1 to 4, mapped to SMALLER, NORMAL, LARGER and LARGEST; 2 is the
	 * default.
	 */
	private int fontSize = 2;
	/**
	 * Set when a request starts and cleared by either callback; the progress thread polls it to
	 * know when to stop.
	 */
	private boolean loading = false;
	/**
	 * Image addresses from the response's "i" array, cleared and refilled on each load that
	 * carries that array.
	 */
	private ArrayList imageUrls = new ArrayList();
	/**
	 * Value of the "from" extra, sent as the "t" parameter of the detail request.
	 */
	private int fromSource = 0;
	/**
	 * Created the first time the share menu opens, so the share methods must only run after
	 * showShareMenu.
	 */
	ShareHelper shareHelper = null;

	/**
	 * Reports a task to the score endpoint, with t sent as a decimal string; both share paths send
	 * 3.
	 */
	public void postScoreTask(int t) {
		String url = "http://mobileapi.service.example/eask/Score?fn=task";

		OkHttpUtils.post().url(url).addParams("t", t + "").build().execute(new BenefitDetailCallback());
	}

	/**
	 * Builds a share link from the current shareId tagged qq and passes the title, user and image
	 * from the last response to the QQ share.
	 */
	private void shareToQq() {
		String link = "http://mobileapi.service.example/Share?fn=view&s=" + shareId + "&t=qq";
		shareHelper.shareToQQWithImage(link, shareTitle, shareUser, shareImage);
		postScoreTask(3);
	}

	/**
	 * t selects the share target: the menu passes 0 for the chat item and 1 for the moments item.
	 * The link carries the weixin tag.
	 */
	private void shareToWeixin(int t) {
		postScoreTask(3);
		shareHelper.shareWebpageWithThumb(t, "http://mobileapi.service.example/Share?fn=view&s=" + shareId + "&t=weixin", shareTitle, shareUser, shareImage);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_view_detail);
		setupTranslucentStatusBar();

		progressBar = (ProgressBar) findViewById(R.id.view_detail_progress);
		mainLayout = (LinearLayout) findViewById(R.id.detail_main_layout);
		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ViewDetailActivity.this.finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});

		// Size is stored per user: with uid 7 the key is "font_size_7", and a missing key yields
		// the default level 2.
		prefs = BLYApplication.getInstance().getSharedPreferences("eask", Context.MODE_PRIVATE);
		fontSize = prefs.getInt("font_size_" + UserSession.uid, 2);
		// Extras are optional; without "shareId" the id stays empty and loadShareDetail sends no
		// request.
		try {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				if (bundle.containsKey("shareId")) {
					shareId = bundle.getString("shareId");
				}
				if (bundle.containsKey("from")) {
					fromSource = bundle.getInt("from", 0);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		LinearLayout layout_detail_webview = (LinearLayout) findViewById(R.id.layout_detail_webview);
		webContainer = layout_detail_webview;
		LinearLayout.LayoutParams wparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Built with the application context and added in code rather than from the layout, so
		// onDestroy must detach and destroy it itself.
		webView = new ProgressWebView(getApplicationContext());

		layout_detail_webview.addView(webView, wparams);
		webView.setDrawingCacheEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);

		webSettings = webView.getSettings();
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(false);
		webSettings.setDisplayZoomControls(false);

		webView.getSettings().setPluginState(WebSettings.PluginState.ON);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.logDebug("shouldOverrideUrlLoading->", url);
				// Everything after the prefix is passed on as sourceUrl, e.g. the prefix followed
				// by "abc" opens the source page with "abc".
				if (url.startsWith("http://mobileapi.service.example/BLYViewSource?u=")) {
					String actualUrl = url.substring("http://mobileapi.service.example/BLYViewSource?u=".length());
					Intent inext = new Intent(ViewDetailActivity.this, ViewSourcePageActivity.class);
					inext.putExtra("sourceUrl", actualUrl);
					inext.putExtra("isShare", false);
					inext.putExtra("isFav", false);
					inext.putExtra("sourceName", sourceName);
					startActivity(inext);
					AnalyticsHelper.onEvent(ViewDetailActivity.this, "16");
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					return true;
				} else if (url.startsWith("http://mobileapi.service.example/BLYViewImg?i=")) {
					return true;
				} else {
					return super.shouldOverrideUrlLoading(view, url);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
		});
		// Applies the saved level before any content loads.
		applyWebTextSize(false);

		errorView = (LinearLayout) findViewById(R.id.result_list_loaderr);
		// Tapping the error view retries the request.
		errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadShareDetail();
			}
		});

		loadShareDetail();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// The blank page is loaded first so the current content stops, then the view is
			// detached and destroyed; the try keeps a failure here from escaping onDestroy.
			webView.loadUrl("about:blank");
			webContainer.removeView(webView);
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Order: apply the size to the WebView, move the highlight in the popup, then persist the
	 * level.
	 */
	protected void onFontSizeChanged() {
		applyWebTextSize(true);
		updateFontMenu();
		saveFontSize();
	}

	protected void saveFontSize() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("font_size_" + UserSession.uid, fontSize);
		// commit writes synchronously, so the level is stored before the next screen reads it.
		editor.commit();
	}

	/**
	 * The selected item carries the tag "cur". The old one is reset to black and untagged before
	 * the new one is colored and tagged, so exactly one item is marked. Nothing happens when the
	 * popup has never been built.
	 */
	protected void updateFontMenu() {
		if (fontView != null) {
			TextView old = (TextView) fontView.findViewWithTag("cur");
			TextView tv = null;
			if (old != null) {
				old.setTextColor(Color.BLACK);
				old.setTag(null);
			}
			switch (fontSize) {
				case 1:
					tv = (TextView) fontView.findViewById(R.id.font_s);
					tv.setTextColor(this.getResources().getColor(R.color.funcText));
					tv.setTag("cur");
					break;
				case 2:
					tv = (TextView) fontView.findViewById(R.id.font_m);
					tv.setTextColor(this.getResources().getColor(R.color.funcText));
					tv.setTag("cur");
					webSettings.setTextSize(WebSettings.TextSize.NORMAL);
					break;
				case 3:
					tv = (TextView) fontView.findViewById(R.id.font_l);
					tv.setTextColor(this.getResources().getColor(R.color.funcText));
					tv.setTag("cur");
					webSettings.setTextSize(WebSettings.TextSize.LARGER);
					break;
				case 4:
					tv = (TextView) fontView.findViewById(R.id.font_xl);
					tv.setTextColor(this.getResources().getColor(R.color.funcText));
					tv.setTag("cur");
					webSettings.setTextSize(WebSettings.TextSize.LARGEST);
					break;
			}
		}
	}

	/**
	 * Maps the level to a WebView text size; values outside 1 to 4 leave the setting unchanged.
	 */
	protected void applyWebTextSize(boolean refresh) {
		switch (fontSize) {
			case 1:
					webSettings.setTextSize(WebSettings.TextSize.SMALLER);
				break;
			case 2:
					webSettings.setTextSize(WebSettings.TextSize.NORMAL);
				break;
			case 3:
					webSettings.setTextSize(WebSettings.TextSize.LARGER);
				break;
			case 4:
				webSettings.setTextSize(WebSettings.TextSize.LARGEST);
				break;
		}
	}

	/**
	 * Dims the whole activity window; the popups pass 0.9 when shown and 1.0 on dismiss.
	 */
	private void setWindowAlpha(float alpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = alpha;
		getWindow().setAttributes(lp);
	}

	/**
	 * isCancel is the favorite state read when the menu was opened. With no token the user is sent
	 * to login and nothing is stored.
	 */
	protected void toggleFavorite(boolean isCancel) {
		if (UserSession.token.isEmpty()) {
			Intent inext = new Intent(ViewDetailActivity.this, BeforeLoginActivity.class);
			inext.putExtra("isDefault", false);
			startActivity(inext);
			AnalyticsHelper.onEvent(this, "113");
		} else {
			if (isCancel) {
				favoriteDao.removeFavorite(shareId, UserSession.uid);
				ToastUtil.showToast("取消收藏成功");
				Intent intentDelete = new Intent("com.telvivia.eask.DELETE_SEARCH_FAV");
				// The broadcast carries the id as a long; a non-numeric id sends -1.
				long lid = -1;
				try {
					lid = Long.parseLong(shareId);
				}catch(Exception ex){
					ex.printStackTrace();
				}
				intentDelete.putExtra("i", lid);
				this.sendBroadcast(intentDelete);
			} else {
				// Adding needs the record built by a successful load, so before that the tap does
				// nothing. An existing favorite is not added twice, but the success toast shows
				// either way.
				if (shareInfo != null) {
					if(!favoriteDao.isFavorite(shareId, UserSession.uid)){
						shareInfo.setUpdatedAt(System.currentTimeMillis());
						favoriteDao.addFavorite(shareInfo);
					}
					ToastUtil.showToast("收藏成功");
				}
			}
		}
	}

	/**
	 * Without a network only a toast appears and the current view stays as it is. Otherwise it
	 * shows the WebView and progress bar, starts the progress thread and posts the request.
	 */
	protected void loadShareDetail() {
		if (!NetworkUtil.isNetworkAvailable()) {
			ToastUtil.showToastWithGravity("没有可用的网络", Gravity.CENTER);
		} else {
			loading = true;
			errorView.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(2);
			// Advances the progress bar until the request has finished
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Each pass posts a value 3 higher to the UI thread, then rereads the bar, so
					// a step only counts once it has been applied. From 2, 32 applied steps reach
					// 98 and the loop ends, as it also does once loading is cleared. After the
					// loop the bar is set to 100 and hidden.
					int cur = progressBar.getProgress();
					while (loading && cur < 98) {
						cur += 3;
						final int finalCur = cur;
						handler.post(new Runnable() {
							@Override
							public void run() {
								progressBar.setProgress(finalCur);
							}
						});
						cur = progressBar.getProgress();
						try {
							Thread.sleep(5);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							progressBar.setProgress(100);
							progressBar.setVisibility(View.GONE);
						}
					});
				}
			}).start();
			// The request carries the id, a fixed i=1 and the source as t.
			if (!shareId.isEmpty()) {
				OkHttpUtils.post()
						.url("http://mobileapi.service.example/Share?fn=getSD")
						.addParams("s", shareId)
						.addParams("i", "1")
						.addParams("t",fromSource + "")
						.build()
						.execute(new JsonCallback() {

							@Override
							public void onResponse(Object response, int id) {
								handleResponse((JSONObject)response, id);
							}

							@Override
							public void onError(Call call, Exception e, int id) {
								// Failure hides the WebView and shows the tappable error view.
								loading = false;
								Log.d("postJson", "请求网络失败");
								webView.setVisibility(View.GONE);
								errorView.setVisibility(View.VISIBLE);
							}

							public void handleResponse(JSONObject obj, int id){
								// loading is cleared first so the progress thread finishes even if
								// parsing below fails. getJSONObject and the other getters throw
								// on a missing key; the catch only logs, so the WebView stays
								// visible without new content.
								loading = false;
								try {
									JSONObject shareObj = obj.getJSONObject("share");
									if (shareObj != null) {
										// "h" is the copyable text, "t" the title, "cc" the user
										// named in share messages and "f" the source name; "c"
										// holds the HTML that is shown.
										shareInfo = new EventRecord();
										shareText = shareObj.getString("h");
										shareTitle = shareObj.getString("t");
										shareInfo.setTitle(shareTitle);
										shareInfo.setPriority(shareObj.getInt("v"));
										shareInfo.setRating(UserSession.uid);
										shareUser = shareObj.getString("cc");
										sourceName = shareObj.getString("f");
										if(shareObj.has("i")) {
											JSONArray ia = shareObj.getJSONArray("i");
											if (ia != null) {
												int iac = ia.length();
												imageUrls.clear();
												for (int k = 0; k < iac; k++) {
													imageUrls.add(ia.getString(k));
												}
											}
										}
										shareInfo.setNote(shareObj.getString("c"));
										shareInfo.setSummary(shareObj.getString("f"));
										// "s" must parse as a long. It becomes createdAt and the
										// new shareId, e.g. "1024" gives shareId "1024".
										shareInfo.setCreatedAt(Long.parseLong(shareObj.getString("s")));
										shareId = shareInfo.getCreatedAt() + "";

										String content = shareInfo.getNote();
										if (content != null) {
											// The base URL makes relative links resolve against
											// the service host, so their full addresses can match
											// the prefixes in shouldOverrideUrlLoading.
											webView.loadDataWithBaseURL("http://mobileapi.service.example/", content, "text/html", "utf-8", null);
										}
										webView.setVisibility(View.VISIBLE);
										errorView.setVisibility(View.GONE);
									} else {
										webView.setVisibility(View.GONE);
										errorView.setVisibility(View.VISIBLE);
									}
								}catch(Exception ex){
									ex.printStackTrace();
								}
							}
						});

			}
		}
	}

	/**
	 * Builds a new popup on each call. Each item sets the level and runs onFontSizeChanged, and
	 * the popup stays open so the highlight moves; updateFontMenu at the end marks the current
	 * level.
	 */
	private void showFontPopup() {
		LayoutInflater inflater = LayoutInflater.from(this);
		fontView = inflater.inflate(R.layout.pop_detail_font_edit, null, false);
		((TextView) fontView.findViewById(R.id.font_s)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fontSize = 1;
				onFontSizeChanged();
			}
		});
		((TextView) fontView.findViewById(R.id.font_m)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fontSize = 2;
				onFontSizeChanged();
			}
		});
		((TextView) fontView.findViewById(R.id.font_l)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fontSize = 3;
				onFontSizeChanged();
			}
		});
		((TextView) fontView.findViewById(R.id.font_xl)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fontSize = 4;
				onFontSizeChanged();
			}
		});

		fontView.getLayoutParams();
		fontPopup = new PopupWindow(fontView,
				LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(getApplicationContext(), 49));
		// A background drawable together with focusable and outside-touchable lets a tap outside
		// the popup or the back key dismiss it.
		fontPopup.setBackgroundDrawable(new BitmapDrawable());
		fontPopup.setFocusable(true);
		fontPopup.setOutsideTouchable(true);
		this.setWindowAlpha(0.9f);
		fontPopup.setAnimationStyle(R.style.popwin_anim_style);
		fontPopup.showAtLocation(webView, Gravity.BOTTOM, 0, 0);
		fontPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setWindowAlpha(1.0f);
			}
		});
		updateFontMenu();
	}

	/**
	 * Rebuilds the menu on each call. The favorite label and its action use the state read now, so
	 * they only change at the next opening.
	 */
	protected void showShareMenu() {
		if(shareHelper == null){
			shareHelper = new ShareHelper(this);
		}
		LayoutInflater inflater = LayoutInflater.from(this);
		View seasonView = inflater.inflate(R.layout.pop_menu_share_common, null, false);

		shareMenu = new PopupWindow(seasonView,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView textView = (TextView) seasonView.findViewById(R.id.tv_fav);
		final boolean isFavorite = favoriteDao.isFavorite(shareId, UserSession.uid);
		Logger.logDebugValue(this, shareId + "," + UserSession.uid);
		if (isFavorite) {
			textView.setText("取消收藏");
		} else {
			textView.setText("收藏");
		}
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleFavorite(isFavorite);
				shareMenu.dismiss();
				AnalyticsHelper.onEvent(ViewDetailActivity.this, "24");
			}
		});
		textView = (TextView) seasonView.findViewById(R.id.tv_font);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareMenu.dismiss();
				showFontPopup();
				AnalyticsHelper.onEvent(ViewDetailActivity.this, "23");
			}
		});
		textView = (TextView) seasonView.findViewById(R.id.tv_copy);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies the "h" text of the last response; before any load the clipboard gets an
				// empty string.
				ClipData clip = ClipData.newPlainText("text", shareText);
				clipboard.setPrimaryClip(clip);
				ToastUtil.showToast("复制成功");
				AnalyticsHelper.onEvent(ViewDetailActivity.this, "21");
			}
		});
		textView = (TextView) seasonView.findViewById(R.id.tv_weixin);
		TextView tvPyq = ((TextView) seasonView.findViewById(R.id.tv_pyq));
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareToWeixin(0);
				shareMenu.dismiss();
				AnalyticsHelper.onEvent(ViewDetailActivity.this, "17");
			}
		});
		tvPyq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareToWeixin(1);
				shareMenu.dismiss();
				AnalyticsHelper.onEvent(ViewDetailActivity.this, "18");
			}
		});
		textView = (TextView) seasonView.findViewById(R.id.tv_qq);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareToQq();
				shareMenu.dismiss();
				AnalyticsHelper.onEvent(ViewDetailActivity.this, "20");
			}
		});
		TextView sina = (TextView) seasonView.findViewById(R.id.tv_cancel);
		sina.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareMenu.dismiss();
			}
		});
		// Report only shows a toast and closes the menu; no request is made here.
		seasonView.findViewById(R.id.tv_report).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToastUtil.showLongToast("举报成功");
				shareMenu.dismiss();
				AnalyticsHelper.onEvent(ViewDetailActivity.this, "22");
			}
		});
		shareMenu.setBackgroundDrawable(new BitmapDrawable());
		shareMenu.setFocusable(true);
		shareMenu.setOutsideTouchable(true);
		setWindowAlpha(0.9f);
		shareMenu.setAnimationStyle(R.style.popwin_anim_style);
		shareMenu.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
		shareMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setWindowAlpha(1.0f);
			}
		});
	}

	/**
	 * Back uses the same exit animation as the back button.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	/**
	 * Takes a View so it can serve as a click handler; it opens the share menu.
	 */
	public void onRightMenuClick(View v) {
		showShareMenu();
	}
}
