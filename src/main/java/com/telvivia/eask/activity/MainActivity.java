/*
 * Hosts the app's four-tab main screen: a pager of home, ask, GuangChang and personal fragments,
 * switched by radio-button taps through RBNav_Click. onCreate binds the views, registers
 * ActionReceiver for app broadcasts and builds the fragments, then starts three background
 * requests: an update check, a new-message poll and the daily reminder schedule. Results come back
 * as broadcasts, which ActionReceiver turns into fragment refreshes and indicators, or, for the
 * update check, through updateInfo and a handler message. The fragment fields and currentTab are
 * shared by tab taps, the receiver and the back-key logic, so initFragments must run before any of
 * them.
 */
package com.telvivia.eask.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.telvivia.eask.R;
import com.telvivia.eask.application.BLYApplication;
import com.telvivia.eask.callback.JsonCallback;
import com.telvivia.eask.control.NoScrollViewPager;
import com.telvivia.eask.fragment.AskFragment;
import com.telvivia.eask.fragment.GuangChangFragment;
import com.telvivia.eask.fragment.MainFragment;
import com.telvivia.eask.fragment.MyFragment;
import com.telvivia.eask.receiver.AlarmReceiver;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.util.AlarmHelper;
import com.telvivia.eask.util.AnalyticsHelper;
import com.telvivia.eask.util.JsonUtil;
import com.telvivia.eask.util.Logger;
import com.telvivia.eask.util.NetworkUtil;
import com.telvivia.eask.util.PregnancyDateUtils;
import com.telvivia.eask.util.Prefs;
import com.telvivia.eask.util.ResponseUtil;
import com.telvivia.eask.util.UpdateChecker;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

	@Bind(R.id.viewpager) public NoScrollViewPager viewpager;
	@Bind(R.id.rb_sy) public RadioButton rb_sy;
	@Bind(R.id.rb_my) public RadioButton rb_my;
	@Bind(R.id.rb_ask) public RadioButton rb_ask;
	@Bind(R.id.rb_bbs) public RadioButton rb_bbs;	// 广场

	MainFragment mainFragment;			// 首页
	AskFragment askFragment;			// 问问
	GuangChangFragment guangChangFragment;	// 广场
	MyFragment myFragment;				// 个人
	/**
	 * Tracks the tab last selected by RBNav_Click or ActionReceiver; RBNav_Click compares tapped
	 * ids against it so that repeat taps are ignored.
	 */
	RadioButton currentTab;
	
	/**
	 * Fixed ids for the two daily reminders; each is passed to AlarmHelper for cancelling and
	 * setting, and is also sent to AlarmReceiver as the id extra.
	 */
	final int morningAlarmId = 678;
	final int eveningAlarmId = 876;
	/**
	 * One day and one hour in milliseconds. The day is the repeat interval handed to AlarmReceiver
	 * and the step for pushing a time forward; the hour is the minimum lead before a first alarm.
	 */
	final long dayMillis = 86400000L;
	final long hourMillis = 3600000L;
	
	/**
	 * Set in onCreate from the jpush extra of the launching intent.
	 */
	boolean fromPush = false;
	boolean active = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before ButterKnife.bind, because the binder looks up its views in
		// it.
		setContentView(R.layout.activity_main);
		
		ButterKnife.bind(this);
		
		// register activity in the application stack
		BLYApplication.getInstance().pushActivity(this);
		
		this.setupTranslucentStatusBar();
		
		// Registered before any request starts, so the NEW_ASK_MSG and NEW_BBS_MSG broadcasts sent
		// by fetchNewMessages arrive here; onDestroy unregisters it.
		actionReceiver = new ActionReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.telvivia.eask.LOGIN_OUT");
		filter.addAction("com.telvivia.eask.LOGIN_OK");
		filter.addAction("com.telvivia.eask.NEW_ASK_MSG");
		filter.addAction("com.telvivia.eask.NEW_ASK_MSG_READ");
		filter.addAction("com.telvivia.eask.NEW_BBS_MSG");
		filter.addAction("com.telvivia.eask.NEW_BBS_MSG_READ");
		filter.addAction("com.telvivia.mamiso.CHANGE_USER_TYPE");
		filter.addAction("com.telvivia.eask.PUBLISH_NEW_THREAD");
		filter.addAction("com.telvivia.eask.PUBLISH_COMMENT");
		filter.addAction("com.telvivia.eask.USER_LIKED_THREAD");
		filter.addAction("com.telvivia.eask.CIECLE_DY_UPDATE");
		filter.addAction("com.telvivia.eask.CIECLE_DY_UPDATE_ONLYMAIN");
		this.registerReceiver(actionReceiver, filter);
		
		// Any check change redraws the badge icon from the tag, so the checked or unchecked
		// artwork follows selection while a pending red dot (a non-null tag) is kept.
		rb_bbs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Object tag = rb_bbs.getTag();
				if (isChecked) {
					if (tag == null)
						updateBbsBadge(false);
					else
						updateBbsBadge(true);
				} else {
					if (tag == null)
						updateBbsBadge(false);
					else
						updateBbsBadge(true);
				}
			}
		});
		
		// Same as the GuangChang tab: the tag set by updateAskBadge decides whether the dot
		// variant is redrawn.
		rb_ask.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Object tag = rb_ask.getTag();
				if (isChecked) {
					if (tag == null)
						updateAskBadge(false);
					else
						updateAskBadge(true);
				} else {
					if (tag == null)
						updateAskBadge(false);
					else
						updateAskBadge(true);
				}
			}
		});
		
		// Fragments must exist before the requests below, whose callbacks and broadcasts call into
		// them.
		initFragments();
		
		// check for update first
		checkForUpdate();
		
		// check 'fromPush'
		fromPush = getIntent().getBooleanExtra("jpush", false);
		// For a push launch, calls UserSession.loadFromPrefs when no token is loaded. A post id in
		// extra i opens MyZixunActivity with no transition; -1 means there is no post.
		if (fromPush) {
			if (UserSession.token.isEmpty())
				UserSession.loadFromPrefs(this);
			int postId = getIntent().getIntExtra("i", -1);
			if (postId != -1) {
				Intent threadIntent = new Intent(this, MyZixunActivity.class);
				threadIntent.putExtra("i", postId);
				this.startActivity(threadIntent);
				MainActivity.this.overridePendingTransition(0, 0);
			}
		}
		
		// fetch new messages
		fetchNewMessages();
		
		// Stamps the home refresh time, so a home-tab tap within the next five minutes does a
		// partial reload instead of refreshAll.
		Prefs.putLong("sy_last_time", System.currentTimeMillis());

		// alarm
		if (getIntent().getBooleanExtra("alarm", false)) {
			// An alarm launch carries the guide's title, url and description; the page opens only
			// when the url is present.
			String zn_t = getIntent().getStringExtra("alerm_zn_t");
			String zn_u = getIntent().getStringExtra("alerm_zn_u");
			String zn_c = getIntent().getStringExtra("alerm_zn_c");
			Logger.logDebug("alerm_zn", zn_t + "," + zn_u);
			if (zn_u != null && !zn_u.isEmpty()) {
				openSourcePage(zn_t, zn_u, zn_c);
			}
		} 
		fetchAndScheduleAlarms();
	}
	
	/**
	 * Polls for unread notices. Results leave only as broadcasts to ActionReceiver and two
	 * UserSession counters, and request errors are ignored.
	 */
	private void fetchNewMessages() {
		String url = "http://mobileapi.service.example/eask/Index?fn=newmsg";
		OkHttpUtils.post().url(url).build().execute(new JsonCallback() {
			
			@Override
			public void onResponse(Object response, int id) {
				onNewMsgResult((JSONObject) response, id);
				
			}
			
			@Override
			public void onError(Call call, Exception e, int id) {
				
			}
			
			public void onNewMsgResult(JSONObject result, int id) {
				Logger.logDebugValue("Index?fn=newmsg", result);
				
				// Counts apply only for a logged-in user and when ResponseUtil.checkResponse
				// returns 0. A 1 in qs raises the ask indicator; a 1 in either as or ps raises the
				// GuangChang dot.
				if (UserSession.token != null && !UserSession.token.isEmpty() && ResponseUtil.checkResponse(null, result) == 0) {
					int ask = JsonUtil.optInt(result, "qs");
					int bbs = JsonUtil.optInt(result, "as");
					int da = JsonUtil.optInt(result, "ps");
					
					UserSession.pendingRequests = bbs;
					UserSession.failedRequests = da;
					
					if (ask == 1) {
						BLYApplication.getInstance().sendBroadcast(new Intent("com.telvivia.eask.NEW_ASK_MSG"));
					}
					
					if (bbs == 1 || da == 1) {
						BLYApplication.getInstance().sendBroadcast(new Intent("com.telvivia.eask.NEW_BBS_MSG"));
					}
				}
			}
		});
	}
	
	/**
	 * Opens the guide in ViewSourcePageActivity with sharing on and not yet favourited, logs
	 * analytics event 25 and slides in from the right. Does nothing for an empty url.
	 */
	private void openSourcePage(String zn_t, String zn_u, String zn_c) {
		if (zn_u == null || zn_u.isEmpty()) {
			return;
		}
		Intent sourcePageIntent = new Intent(this, ViewSourcePageActivity.class);
		sourcePageIntent.putExtra("sourceName", zn_t);
		sourcePageIntent.putExtra("sourceDesc", zn_c);
		sourcePageIntent.putExtra("sourceUrl", zn_u);
		sourcePageIntent.putExtra("isAddShareFlag", true);
		sourcePageIntent.putExtra("isShare", true);
		sourcePageIntent.putExtra("favType", "孕育指南");
		sourcePageIntent.putExtra("isFav", false);
		sourcePageIntent.putExtra("sourceType", 1);
		this.startActivity(sourcePageIntent);
		AnalyticsHelper.onEvent(this, "25");
		MainActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	/**
	 * Downloads guide data and schedules the two daily reminders; ActionReceiver runs it again
	 * when the user type changes.
	 */
	private void fetchAndScheduleAlarms() {
		OkHttpUtils.post().url("http://mobileapi.service.example/eask/Index?fn=zn").build().execute(new JsonCallback() {
			
			@Override
			public void onResponse(Object response, int id) {
				onAlarmResult((JSONObject) response, id);
			}
			
			@Override
			public void onError(Call call, Exception e, int id) {
				// do nothing
			}
			
			public void onAlarmResult(JSONObject result, int id) {
				Logger.logDebugValue("Index?fn=zn", result);
				JSONArray data = JsonUtil.optJSONArray(result, "data");
				// With a missing or empty data array nothing is stored and the existing alarms
				// stay as they are. Otherwise both ids are cancelled first, so rescheduling
				// replaces alarms rather than adding more.
				if (data != null && data.length() > 0) {
					Prefs.putString("zn_alerm_data", data.toString());
					AlarmHelper.cancelClockAlarm(MainActivity.this, morningAlarmId);
					AlarmHelper.cancelClockAlarm(MainActivity.this, eveningAlarmId);
					Logger.logDebug("alarm", "cur : " + PregnancyDateUtils.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd HH:mm"));
					// morning alarm
					{
						Intent morningIntent = new Intent(MainActivity.this, AlarmReceiver.class);
						morningIntent.putExtra("intervalMillis", dayMillis);
						morningIntent.putExtra("id", morningAlarmId);
						// First run is today at 10:00 plus a random 0 to 19 minutes. Example: at
						// 09:30, a pick of 10:05 is before 09:30 plus one hour, so it moves to
						// 10:05 tomorrow; at 08:00 it stays today.
						Calendar c = Calendar.getInstance();
						c.set(Calendar.HOUR_OF_DAY, 10);
						c.set(Calendar.MINUTE, new Random().nextInt(20));
						c.set(Calendar.SECOND, 0);
						long millis = c.getTimeInMillis();
						if (millis < System.currentTimeMillis() + hourMillis) {
							// add one day
							millis += dayMillis;
						}
						Logger.logDebug("alarm", PregnancyDateUtils.formatMillis(millis, "yyyy-MM-dd HH:mm"));
						AlarmHelper.setClockAlarm(MainActivity.this, millis, morningIntent);
					}
					// evening alarm
					{
						Intent eveningIntent = new Intent(MainActivity.this, AlarmReceiver.class);
						eveningIntent.putExtra("intervalMillis", dayMillis);
						eveningIntent.putExtra("id", eveningAlarmId);
						// Evening run is at 20:00 plus a random 0 to 29 minutes, with the same
						// one-hour lead rule. For example, at 19:45 a pick of 20:10 is pushed to
						// tomorrow.
						Calendar c = Calendar.getInstance();
						c.set(Calendar.HOUR_OF_DAY, 20);
						c.set(Calendar.MINUTE, new Random().nextInt(30));
						c.set(Calendar.SECOND, 0);
						long millis = c.getTimeInMillis();
						if (millis < System.currentTimeMillis() + hourMillis) {
							// add one day
							millis += dayMillis;
						}
						Logger.logDebug("alarm", PregnancyDateUtils.formatMillis(millis, "yyyy-MM-dd HH:mm"));
						AlarmHelper.setClockAlarm(MainActivity.this, millis, eveningIntent);
					}
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; without it the receiver would outlive the
		// activity.
		this.unregisterReceiver(actionReceiver);
	}
	
	/**
	 * Page indices 0 to 3 follow the list order main, ask, GuangChang, my; RBNav_Click and
	 * ActionReceiver rely on that order.
	 */
	protected void initFragments() {
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		mainFragment = new MainFragment();
		fragments.add(mainFragment);
		askFragment = new AskFragment();
		fragments.add(askFragment);
		guangChangFragment = new GuangChangFragment();
		fragments.add(guangChangFragment);
		myFragment = new MyFragment();
		fragments.add(myFragment);
		MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);
		viewpager.setAdapter(adapter);
		viewpager.setCurrentItem(0);
		currentTab = rb_sy;
		rb_sy.setChecked(true);
		
		// A limit of 4 is at least the page count minus one, so every page stays alive once
		// created, and the fragment methods called from tabs and broadcasts work on live pages.
		viewpager.setOffscreenPageLimit(4);
		
		if (fromPush) {
			askFragment.setNewAskIndicator(false);
		}
	}
	
	/**
	 * True for two seconds after the first back press; the handler's message 0 resets it.
	 */
	boolean exitPending = false;
	private final long exitWindowMillis = 300000L;	// 300s
	/**
	 * Handler message code that runs checkUpdateResult. Any other code, such as the 0 posted by
	 * exitApp, clears exitPending.
	 */
	private final int updateMessageWhat = 8088;
	@Override
	public void onBackPressed() {
		// On the GuangChang tab with its inner tab 1 showing, back returns to inner tab 0 instead
		// of starting the exit sequence.
		if (rb_bbs.isChecked() && guangChangFragment.currentTab == 1) {
			handler.removeMessages(0);
			guangChangFragment.selectTab(0);
		} else {
			exitApp();
		}
	}

	/**
	 * Double-press exit: the first press shows a toast and schedules a reset two seconds later. A
	 * second press before then finishes every activity registered with BLYApplication, plus this
	 * one.
	 */
	private void exitApp() {
		if (!exitPending) {
			exitPending = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
			handler.sendEmptyMessageDelayed(0, 2000L);
		} else {
			// exit
			try {
				BLYApplication.getInstance().finishAllActivities();
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Built without a Looper on the thread that creates the activity, so messages are handled
	 * there and routed by their what code.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == updateMessageWhat) {
				checkUpdateResult();
			} else {
				exitPending = false;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Serves the fixed fragment list by position; getItem returns the same instances the activity
	 * keeps in its fields.
	 */
	public class MainPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
		ArrayList<Fragment> fragments;

		public MainPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int index) {
			return fragments.get(index);
		}
	}
	
	/**
	 * Switches pages on tab taps and refreshes the target fragment if its Prefs timestamp is more
	 * than 300000 ms (five minutes) old. Example: home refreshed at 12:00; a tap at 12:04 only
	 * reloads keywords, guide, experts and posts, while a tap at 12:06 calls refreshAll and resets
	 * the stamp. The GuangChang tab always refreshes.
	 */
	public void RBNav_Click(View v) {
		
		if (currentTab.getId() == v.getId()) {
			// don't response selection of current selected RadioButton
		} else {

			if (v.getId() == R.id.rb_sy) {
				viewpager.setCurrentItem(0);
				currentTab = rb_sy;
				// Analytics
				AnalyticsHelper.onEvent(this, "10");
				long last = Prefs.getLong2("sy_last_time");
				if (System.currentTimeMillis() - last > 300000) {
					mainFragment.refreshAll();
					Prefs.putLong("sy_last_time", System.currentTimeMillis());
				} else {
					mainFragment.rotateKeywords();
					mainFragment.loadZhinan(false);
					mainFragment.loadExpert();
					mainFragment.loadBbs();
				}
			} else if (v.getId() == R.id.rb_ask) {
				viewpager.setCurrentItem(1);
				currentTab = rb_ask;
				// Analytics
				AnalyticsHelper.onEvent(this, "42");
				long last = Prefs.getLong2("ask_last_time");
				if (System.currentTimeMillis() - last > 300000) {
					askFragment.loadList();
					Prefs.putLong("ask_last_time", System.currentTimeMillis());
				}
			} else if (v.getId() == R.id.rb_bbs) {
				viewpager.setCurrentItem(2);
				currentTab = rb_bbs;
				guangChangFragment.refreshAll();
			} else if (v.getId() == R.id.rb_my) {
				// Analytics
				AnalyticsHelper.onEvent(this, "80");
				viewpager.setCurrentItem(3);
				long last = Prefs.getLong2("my_last_time");
				if (System.currentTimeMillis() - last > 300000) {
					myFragment.onRefresh();
					Prefs.putLong("my_last_time", System.currentTimeMillis());
				}
				currentTab = rb_my;
			}
		}

	}

	/**
	 * Picks one of four icons by checked state and badge, and records the badge in the tag that
	 * the check-change listener reads back.
	 */
	public void updateBbsBadge(boolean hasValue) {
		if (hasValue) {
			rb_bbs.setTag(hasValue);
			if (rb_bbs.isChecked()) {
				Drawable drawable = getResources().getDrawable(R.drawable.guangchang_xuanzhong_hongdian);
				// setCompoundDrawables uses the drawable's own bounds, so they must be set here or
				// the icon has zero size.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				rb_bbs.setCompoundDrawables(null, drawable, null, null);
			} else {
				Drawable drawable = getResources().getDrawable(R.drawable.guangchang_hongdian);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				rb_bbs.setCompoundDrawables(null, drawable, null, null);
			}
		} else {
			rb_bbs.setTag(null);
			if (rb_bbs.isChecked()) {
				Drawable drawable = getResources().getDrawable(R.drawable.guangchang_xuanzhong);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				rb_bbs.setCompoundDrawables(null, drawable, null, null);
			} else {
				Drawable drawable = getResources().getDrawable(R.drawable.guangchang);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				rb_bbs.setCompoundDrawables(null, drawable, null, null);
			}
		}
	}

	/**
	 * Mirrors updateBbsBadge for the ask tab, using the wenwen icon set.
	 */
	public void updateAskBadge(boolean hasValue) {
		if (hasValue) {
			rb_ask.setTag(hasValue);
			if (rb_ask.isChecked()) {
				Drawable drawable = getResources().getDrawable(R.drawable.wenwen_xuanzhong_hongdian);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				rb_ask.setCompoundDrawables(null, drawable, null, null);
			} else {
				Drawable drawable = getResources().getDrawable(R.drawable.wenwen_hongdian);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				rb_ask.setCompoundDrawables(null, drawable, null, null);
			}
		} else {
			rb_ask.setTag(null);
			if (rb_ask.isChecked()) {
				Drawable drawable = getResources().getDrawable(R.drawable.wenwen_xuanzhong);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				rb_ask.setCompoundDrawables(null, drawable, null, null);
			} else {
				Drawable drawable = getResources().getDrawable(R.drawable.wenwen);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				rb_ask.setCompoundDrawables(null, drawable, null, null);
			}
		}
	}
	
	/**
	 * Latest update-check response, written by checkForUpdate's callback and read by
	 * checkUpdateResult through the handler.
	 */
	private JSONObject updateInfo = null;
	
	/**
	 * When UpdateChecker reports a new version, sets UserSession.spareFlag and shows a dialog by
	 * state s: 1 is optional and shown only with a network, 2 is forced, other states show none.
	 * Finally refreshes the personal tab's status views if that tab exists.
	 */
	protected void checkUpdateResult() {
		JSONObject json = updateInfo;
		UpdateChecker checker = new UpdateChecker(MainActivity.this, json);
		if (checker.isNewVersion()) {
			UserSession.spareFlag = true;
			int state = JsonUtil.optInt(json, "s");
			if (state == 1) {
				if (NetworkUtil.isNetworkAvailable(MainActivity.this)) {
					checker.showOptionalDialog();
				}
			} else if (state == 2) {
				checker.showForceDialog();
			}
		} else {
			UserSession.spareFlag = false;
		}
		
		if (myFragment != null)
			myFragment.updateStatusViews();
	}
	
	/**
	 * A null response or a request error leaves updateInfo untouched and posts nothing.
	 */
	protected void checkForUpdate() {
		OkHttpUtils.post().url("http://mobileapi.service.example/update/eask.json").build().execute(new JsonCallback() {
			
			@Override
			public void onResponse(Object response, int id) {
				onUpdateCheckResult((JSONObject) response, id);
			}
			
			@Override
			public void onError(Call call, Exception e, int id) {
				
			}
			
			public void onUpdateCheckResult(JSONObject result, int id) {
				Logger.logDebugValue(MainActivity.this, result);
				if (result != null) {
					updateInfo = result;
					handler.sendEmptyMessage(updateMessageWhat);
				}
			}
		});
	}
	
	ActionReceiver actionReceiver;
	
	/**
	 * Turns app-wide broadcasts into fragment updates. Login changes reset the views, new-message
	 * and read notices toggle indicators, and circle updates reload the GuangChang and home posts.
	 */
	class ActionReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			
			// Logout returns to the home tab, unchecking the old tab first, reloads every fragment
			// and clears both message indicators.
			if ("com.telvivia.eask.LOGIN_OUT".equals(action)) {
				viewpager.setCurrentItem(0);
				currentTab.setChecked(false);
				rb_sy.setChecked(true);
				currentTab = rb_sy;
				mainFragment.refreshAll();
				askFragment.loadList();
				myFragment.updateUserState();
				guangChangFragment.refreshAll();
				askFragment.setNewAskIndicator(false);
				guangChangFragment.setMsgDotVisible(false);
			} else if ("com.telvivia.eask.LOGIN_OK".equals(action)) {
				// Login reloads the fragments and clears stale indicators, then polls new messages
				// for the new account.
				askFragment.loadList();
				mainFragment.refreshAll();
				myFragment.updateUserState();
				guangChangFragment.refreshAll();
				askFragment.setNewAskIndicator(false);
				guangChangFragment.setMsgDotVisible(false);
				fetchNewMessages();
			} else if ("com.telvivia.eask.NEW_ASK_MSG".equals(action)) {
				askFragment.setNewAskIndicator(true);
			} else if ("com.telvivia.eask.NEW_ASK_MSG_READ".equals(action)) {
				askFragment.setNewAskIndicator(false);
			} else if ("com.telvivia.eask.NEW_BBS_MSG".equals(action)) {
				guangChangFragment.setMsgDotVisible(true);
			} else if ("com.telvivia.eask.NEW_BBS_MSG_READ".equals(action)) {
				guangChangFragment.setMsgDotVisible(false);
			} else if ("com.telvivia.mamiso.CHANGE_USER_TYPE".equals(action)) {
				mainFragment.refreshAll();
				guangChangFragment.refreshAll();
				askFragment.loadList();
				myFragment.updateStatusViews();
				fetchAndScheduleAlarms();
			} else if ("com.telvivia.eask.USER_LIKED_THREAD".equals(action)) {
				// Only a thread id other than the -1 default is marked liked.
				int threadId = intent.getIntExtra("threadId", -1);
				if (threadId != -1) {
					guangChangFragment.markPostLiked(threadId);
				}
			} else if ("com.telvivia.eask.PUBLISH_NEW_THREAD".equals(action)) {
				// nothing to do
			} else if ("com.telvivia.eask.PUBLISH_COMMENT".equals(action)) {
				int threadId = intent.getIntExtra("threadId", -1);
			} else if ("com.telvivia.eask.CIECLE_DY_UPDATE".equals(action)) {
				if (guangChangFragment != null) {
					guangChangFragment.refreshAll();
				}
				if (mainFragment != null) {
					mainFragment.loadBbs();
				}
			} else if ("com.telvivia.eask.CIECLE_DY_UPDATE_ONLYMAIN".equals(action)) {
				if (mainFragment != null) {
					mainFragment.loadBbs();
				}
			}
			
		}
	}

}
