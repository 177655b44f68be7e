/*
 * Shows one thread's comments around a requested floor and lets the user reply with text, emoji
 * and an optional image. onCreate reads threadId and floor from the intent and sets up the emoji
 * pager and the comment list; loadMessage then fills the shared comments list that CommentAdapter
 * renders and sets et_input's tag to the comment at that floor as the reply target. submitComment
 * either posts text directly or, when imagePath is set, goes through compressAndUpload and the
 * recursive uploadImages chain. Both paths end in addLocalComment. imagePath, the submitting flag
 * and iv_cmt_emoji's tag are the shared state that decides which branch each action takes.
 */
package com.telvivia.eask.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.telvivia.eask.R;
import com.telvivia.eask.adapter.CommentAdapter;
import com.telvivia.eask.adapter.EmojiPagerAdapter;
import com.telvivia.eask.callback.JsonCallback;
import com.telvivia.eask.control.GivView.GifView;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.util.AnalyticsHelper;
import com.telvivia.eask.util.BitmapCompressor;
import com.telvivia.eask.util.DensityUtil;
import com.telvivia.eask.util.ImageUtils;
import com.telvivia.eask.util.JsonUtil;
import com.telvivia.eask.util.Logger;
import com.telvivia.eask.util.PregnancyDateUtils;
import com.telvivia.eask.util.ResponseUtil;
import com.telvivia.eask.util.ToastUtil;
import com.telvivia.eask.util.UCloudUploader;
import com.telvivia.eask.util.WindowUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import io.github.rockerhieu.emojicon.EmojiconEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息详情页
 */
public class MsgDetailActivity extends BaseActivity {
	@Bind(R.id.swipe_target)
	public RecyclerView recyclerview;
	@Bind(R.id.et_input)
	public EmojiconEditText et_input;
	@Bind(R.id.iv_back)
	ImageView iv_back;
	@Bind(R.id.ll_left)
	LinearLayout ll_left;
	@Bind(R.id.activity_msg_detail)
	RelativeLayout activity_msg_detail;
	@Bind(R.id.iv_cmt_emoji)
	ImageView iv_cmt_emoji;
	@Bind(R.id.iv_cmt_camera)
	ImageView iv_cmt_camera;
	@Bind(R.id.viewpager)
	ViewPager viewpager;
	@Bind(R.id.ll_emoji_area)
	LinearLayout ll_emoji_area;
	@Bind(R.id.ll_progress)
	LinearLayout ll_progress;
	@Bind(R.id.ll_loading)
	LinearLayout ll_loading;
	@Bind(R.id.swipeToLoadLayout)
	SwipeToLoadLayout swipeToLoadLayout;
	@Bind(R.id.gif_loading)
	GifView gif_loading;
	@Bind(R.id.bottom_banner)
	LinearLayout bottom_banner;
	@Bind(R.id.tv_send)
	TextView tv_send;

	public int pageSize = 10;
	public int page = 1;
	private String emptyHint = "";
	private String draftText = "";
	private String draftTag = "";
	/**
	 * Filled by loadMessage and addLocalComment. Each change is followed by
	 * adapter.notifyDataSetChanged.
	 */
	public List<JSONObject> comments = new ArrayList<JSONObject>();
	public JSONObject commentDraft = new JSONObject();
	public boolean firstLoad = true;

	/**
	 * threadId and floor stay at -1 when the intent lacks them, and onCreate then skips loading.
	 */
	public int threadId = -1;
	public int floor = -1;
	/**
	 * The 'i' id of the comment at the requested floor. parseComments also stores it as et_input's
	 * tag, which submitComment sends as ci.
	 */
	public int replyId = 0;
	private int pendingFloor = 0;
	/**
	 * Local path of the attached image. An empty value means no image, and that decides the branch
	 * taken in onCameraClick and submitComment.
	 */
	private String imagePath = "";
	/**
	 * Index, in the response's comment array, of the comment whose 'f' equals floor. It stays -1
	 * when there is no match, and then no scroll happens.
	 */
	private int floorIndex = -1; // 目标楼层索引

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_detail);
		setupTranslucentStatusBar();
		// Must follow setContentView, because every binding is required and would fail before the
		// layout exists.
		ButterKnife.bind(this);
		// Starts in keyboard mode: the panel is hidden and iv_cmt_emoji's tag is still null, which
		// the toggle code reads as closed.
		ll_emoji_area.setVisibility(View.GONE);
		final EmojiPagerAdapter pagerAdapter = new EmojiPagerAdapter(this, et_input);
		viewpager.setAdapter(pagerAdapter);
		// pageCount is read once and captured by the page listener, so the dot row always has the
		// same length.
		final int pageCount = pagerAdapter.getPageCount();
		setPageIndicator(ll_progress, pageCount, 0);
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageSelected(int position) {
				setPageIndicator(ll_progress, pageCount, position);
			}
		});

		Intent intent = getIntent();
		adapter = new CommentAdapter(this);
		layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerview.setLayoutManager(layoutManager);
		recyclerview.setItemAnimator(new DefaultItemAnimator());
		recyclerview.setAdapter(adapter);
		// Any drag on the list closes the soft keyboard.
		recyclerview.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
					MsgDetailActivity.this.hideKeyboard();
				}
			}
		});
		adapter.notifyDataSetChanged();
		threadId = intent.getIntExtra("threadId", -1);
		floor = intent.getIntExtra("floor", -1);
		// With a missing extra, only a toast is shown: no request is sent and the loading view is
		// not hidden.
		if (threadId == -1 || floor == -1) {
			ToastUtil.showToast("初始化消息列表失败");
		} else {
			// One 70dp size, converted to pixels, is used for both the GIF's layout params and its
			// drawn size, so the animation fills a square.
			int w_h = DensityUtil.dpToPx(this, 70.0f);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			params.width = w_h;
			params.height = w_h;
			gif_loading.setGifImage(R.drawable.gif_loading);
			gif_loading.setShowDimension(w_h, w_h);
			gif_loading.play();
			gif_loading.setLayoutParams(params);
			loadMessage();
		}
		initTextWatcher();
	}

	// 输入框监听
	protected void initTextWatcher() {
		// Only text length drives the send button's look. This is why onActivityResult sets the
		// active background itself when an image is attached.
		et_input.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().isEmpty()) {
					tv_send.setBackground(getResources().getDrawable(R.drawable.round_send_btn_bg));
				} else {
					tv_send.setBackground(getResources().getDrawable(R.drawable.round_send_btn_bg_over));
				}
			}
		});
	}

	/**
	 * Rebuilds the dot row from scratch. It removes the old dots, then adds total 8dp dots with a
	 * 6dp right margin, and the dot at current gets the highlighted drawable. For example, total 4
	 * and current 1 gives four dots with the second one highlighted.
	 */
	private void setPageIndicator(LinearLayout container, int total, int current) {
		container.removeAllViews();

		// A single params object is shared by all the dots. None of them changes it after it is
		// added.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.width = DensityUtil.dpToPx(this, 8);
		params.height = DensityUtil.dpToPx(this, 8);
		params.setMargins(0, 0, DensityUtil.dpToPx(this, 6), 0);

		for (int i = 0; i < total; i++) {
			View v = new View(getApplicationContext());
			if (i == current) {
				v.setBackgroundDrawable(getResources().getDrawable(R.drawable.cylcyer_current));
			} else {
				v.setBackgroundDrawable(getResources().getDrawable(R.drawable.cylcyer_normal));
			}
			v.setLayoutParams(params);
			container.addView(v);
		}
	}

	/**
	 * Posts threadId as p and floor as f. The result comes back through JsonCallback, to
	 * handleResponse on success or to onError.
	 */
	private void loadMessage() {
		page = 1;
		firstLoad = true;
		OkHttpUtils
				.post()
				.url("http://api.example/eask/BBS?fn=oneMessage")
				.addParams("p", threadId + "")
				.addParams("f", floor + "")
				.build()
				.execute(
						new JsonCallback() {
							@Override
							public void onResponse(Object response, int id) {
								handleResponse((JSONObject) response, id);
							}

							@Override
							public void onError(Call call, Exception e, int id) {
								ToastUtil.showToast("初始化数据失败");
								MsgDetailActivity.this.ll_loading.setVisibility(View.GONE);
								MsgDetailActivity.this.swipeToLoadLayout.setVisibility(View.VISIBLE);
							}

							public void handleResponse(JSONObject response, int id) {
								Logger.logDebugValue("BBS?fn=oneMessage", response);
								// The loading view is swapped for the list whatever the response,
								// including error codes.
								MsgDetailActivity.this.ll_loading.setVisibility(View.GONE);
								MsgDetailActivity.this.swipeToLoadLayout.setVisibility(View.VISIBLE);
								// checkResponse returns 0 for success. Any other value only shows
								// the server's 'error' text.
								int errno = ResponseUtil.checkResponse(MsgDetailActivity.this, response);
								if (errno == 0) {
									JSONArray data = JsonUtil.optJSONArray(response, "comment");
									if (data != null && data.length() > 0) {
										List<JSONObject> list = parseComments(data);
										if (list != null && list.size() > 0) {
											MsgDetailActivity.this.comments.addAll(list);
										}
									}
									MsgDetailActivity.this.adapter.notifyDataSetChanged();
									// floorIndex was set inside parseComments just above, so the
									// scroll runs after the adapter has been told about the new
									// items.
									if(floorIndex != -1){
										recyclerview.scrollToPosition(floorIndex);
									}
									// After 500 ms the bottom bar is shown and the keyboard opens
									// on et_input, so the user lands ready to reply.
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											MsgDetailActivity.this.bottom_banner.setVisibility(View.VISIBLE);
											et_input.requestFocus();
											showKeyboard();
										}
									}, 500);
								} else {
									ToastUtil.showToast(JsonUtil.optString(response, "error"));
								}
							}
						});
	}

	/**
	 * Rewrites each comment in place. It prefixes the image host onto 'ui', and onto 'img'
	 * together with the _thumb.webp suffix, then does the same inside the nested 'tc' object. An
	 * entry that cannot be read is skipped after printing its stack trace, so the returned list
	 * can be shorter than data.
	 */
	private List<JSONObject> parseComments(JSONArray data) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		int length = data.length();
		for (int i = 0; i < length; i++) {
			try {
				JSONObject json = data.getJSONObject(i);
				String ui = JsonUtil.optString(json, "ui");
				// An empty value stays empty rather than becoming a bare host prefix.
				if (!ui.isEmpty()) {
					json.put("ui", "http://images.example/" + ui);
				}
				String img = JsonUtil.optString(json, "img");
				if (!img.isEmpty()) {
					json.put("img", "http://images.example/" + img + "_thumb.webp");
				}
				JSONObject tc = JsonUtil.optJSONObject(json, "tc");
				if (tc != null) {
					String tc_ui = JsonUtil.optString(tc, "ui");
					if (!tc_ui.isEmpty()) {
						tc.put("ui", "http://images.example/" + tc_ui);
					}
					String tc_img = JsonUtil.optString(tc, "img");
					if (!tc_img.isEmpty()) {
						tc.put("img", "http://images.example/" + tc_img + "_thumb.webp");
					}
					// tc was changed in place, and putting it back keeps the same object under
					// 'tc'.
					json.put("tc", tc);
				}
				int f = JsonUtil.optInt(json, "f");
				// The matching floor picks the reply target: its 'i' becomes replyId and
				// et_input's tag, and the hint names the floor. If several entries match, the last
				// one wins.
				if (f == floor) {
					floorIndex = i;
					replyId = JsonUtil.optInt(json, "i");
					et_input.setHint("回复" + floor + "楼");
					et_input.setTag(replyId);
				}
				list.add(json);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return list;
	}

	/**
	 * Linear search of comments for the entry whose 'i' equals c parsed as an int. Returns null
	 * when c is not a number or nothing matches; the parse error is caught and printed.
	 */
	public JSONObject findComment(String c) {
		JSONObject json = null;
		try {
			int i = Integer.parseInt(c);
			for (int j = 0; j < comments.size(); j++) {
				JSONObject cmt = comments.get(j);
				int id = JsonUtil.optInt(cmt, "i");
				if (id == i) {
					json = cmt;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Builds a comment with the same keys the server returns, from the session user plus the
	 * server-assigned id and floor. It then appends the comment and scrolls to the end, so the new
	 * post shows without reloading.
	 */
	private void addLocalComment(String tag, String content, String img, int id, int floor) {
		try {

			JSONObject json = new JSONObject();
			json.put("s", 0);
			json.put("i", id);
			json.put("ud", UserSession.uid);
			json.put("un", UserSession.nick);
			json.put("ui", UserSession.image);
			json.put("us", PregnancyDateUtils.getStatusText(UserSession.userType, UserSession.babyBirth));
			json.put("c", content);
			json.put("img", img);
			// The time is formatted locally as month/day hour:minute, not taken from the server.
			json.put("t", PregnancyDateUtils.formatDate(new Date(), "MM/dd HH:mm"));
			json.put("f", floor);

			// When tag names a loaded comment, a trimmed copy of it is nested as 'tc', the same
			// shape as a quoted comment in server data. Otherwise no 'tc' key is set.
			JSONObject target = findComment(tag);
			if (target != null) {
				JSONObject tc = new JSONObject();
				tc.put("un", JsonUtil.optString(target, "un"));
				tc.put("ui", JsonUtil.optString(target, "ui"));
				tc.put("us", JsonUtil.optString(target, "us"));
				tc.put("c", JsonUtil.optString(target, "c"));
				tc.put("f", JsonUtil.optInt(target, "f"));
				json.put("tc", tc);
			}
			comments.add(json);
			adapter.notifyDataSetChanged();
			recyclerview.scrollToPosition(comments.size() - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Single handler for every click the ViewBinder wires. The ids listed here must match that
	 * binder.
	 */
	@OnClick({R.id.iv_back, R.id.tv_send, R.id.tv_view_ori, R.id.iv_cmt_camera, R.id.iv_cmt_emoji, R.id.et_input})
	public void onClick(View v) {
		switch ((v.getId())) {
			case R.id.iv_back:
				finish();
				hideKeyboard();
				break;
			case R.id.iv_cmt_camera:
				onCameraClick();
				break;
			case R.id.iv_cmt_emoji:
				toggleEmojiPanel();
				break;
			// Tapping the input while the emoji panel is open switches back to the keyboard.
			case R.id.et_input:
				hideEmojiPanel();
				break;
			case R.id.tv_send:
				submitComment();
				break;
			case R.id.tv_view_ori:
				openThreadDetail();
				break;
		}
	}

	/**
	 * A non-null tag means the panel is open. This resets it to keyboard mode, and does nothing if
	 * the panel is already closed.
	 */
	private void hideEmojiPanel() {
		if (this.iv_cmt_emoji.getTag() != null) {
			this.iv_cmt_emoji.setTag(null);
			ll_emoji_area.setVisibility(View.GONE);
			this.iv_cmt_emoji.setImageDrawable(getResources().getDrawable(R.drawable.icon_cmt_emoji));
			showKeyboard();
		}
	}

	/**
	 * Closes this screen and opens the full thread for threadId, passing from 7 and logging
	 * analytics event 50.
	 */
	private void openThreadDetail() {
		finish();
		hideKeyboard();
		Intent intent = new Intent(this, ThreadDetailActivity.class);
		intent.putExtra("threadId", threadId);
		intent.putExtra("from", 7);
		startActivity(intent);
		AnalyticsHelper.onEvent(this, "50");
	}

	/**
	 * With no image yet, offers camera or gallery. With an image, opens the editor under request
	 * code 3, whose result may remove the image.
	 */
	private void onCameraClick() {
		if (imagePath.isEmpty()) {
			showImageSelectPopup();
		} else {
			Intent intent2 = new Intent(this, CommentImageEditActivity.class);
			intent2.putExtra("image", imagePath);
			this.startActivityForResult(intent2, 3);
		}
	}

	/**
	 * Uses the decor view's window token, so it works whatever view has focus. peekDecorView
	 * returns null before the window exists, which is why the null check is needed.
	 */
	private void hideKeyboard() {
		View focus = getWindow().peekDecorView();
		InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (focus != null) {
			m.hideSoftInputFromWindow(focus.getWindowToken(), 0); // 隐藏键盘
		}
	}

	/**
	 * SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
	 */
	private void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et_input, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * iv_cmt_emoji's tag is the panel flag, with null meaning keyboard mode. Opening hides the
	 * keyboard first and swaps the icon to a keyboard; closing reverses both and shows the
	 * keyboard again.
	 */
	private void toggleEmojiPanel() {
		if (this.iv_cmt_emoji.getTag() == null) {
			hideKeyboard();
			this.iv_cmt_emoji.setTag("emoji");
			ll_emoji_area.setVisibility(View.VISIBLE);
			this.iv_cmt_emoji.setImageDrawable(getResources().getDrawable(R.drawable.icon_cmt_keyboard));
		} else {
			this.iv_cmt_emoji.setTag(null);
			ll_emoji_area.setVisibility(View.GONE);
			this.iv_cmt_emoji.setImageDrawable(getResources().getDrawable(R.drawable.icon_cmt_emoji));
			showKeyboard();
		}
	}

	/**
	 * Blocks overlapping submissions. It is set once the dialog is shown and cleared by the
	 * response, error and upload-failure callbacks of both flows.
	 */
	private boolean submitting = false;

	/**
	 * Text is required even when an image is attached: empty trimmed text, or a submission already
	 * in flight, returns without doing anything.
	 */
	private void submitComment() {
		final String content = this.et_input.getText().toString().trim();
		Object tag = this.et_input.getTag();
		if (content.isEmpty()) return;
		if (submitting) return;
		// ci carries the reply target's id as text. It stays empty when the input has no tag.
		String ci = "";
		if (tag != null) {
			ci = tag.toString();
		}
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setTitle("发表评论");
		dialog.setMessage("正在提交,请稍后...");
		dialog.setCancelable(false);
		dialog.onStart();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		submitting = true;

		if (imagePath.isEmpty()) {
			// 不带图片的评论
			final String tag2 = ci;
			OkHttpUtils
					.post()
					.url("http://api.example/eask/BBS?fn=comment")
					.addParams("i", threadId + "")
					.addParams("c", content)
					.addParams("ci", ci)
					.build()
					.execute(
							new JsonCallback() {
								@Override
								public void onResponse(Object response, int id) {
									handleResponse((JSONObject) response, id);
								}

								@Override
								public void onError(Call call, Exception e, int id) {
									submitting = false;
									// Dialog changes are posted to the UI handler, and the dialog
									// closes after 500 ms so the message stays visible briefly.
									handler.post(new Runnable() {
										@Override
										public void run() {
											dialog.setMessage("请求服务器失败");
										}
									});
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											dialog.dismiss();
										}
									}, 500);
								}

								public void handleResponse(final JSONObject response, int id) {
									submitting = false;
									Logger.logDebugValue("BBS?fn=comment", response);
									int errno = ResponseUtil.checkResponse(MsgDetailActivity.this, response);
									if (errno == 0) {
										// On success the input and image state are cleared and the
										// idle icons restored before the local comment is added.
										et_input.setText("");
										imagePath = "";
										tv_send.setBackground(getResources().getDrawable(R.drawable.round_send_btn_bg));
										iv_cmt_camera.setImageDrawable(getResources().getDrawable(R.drawable.icon_cmt_camera));
										hideKeyboard();
										handler.post(new Runnable() {
											@Override
											public void run() {
												dialog.setMessage("发送成功");
												// The response supplies the new comment's id 'i' and
												// floor 'f'. No image is passed on this path.
												addLocalComment(tag2, content, "", JsonUtil.optInt(response, "i"), JsonUtil.optInt(response, "f"));
											}
										});
											handler.postDelayed(new Runnable() {
											@Override
											public void run() {
												dialog.dismiss();
											}
										}, 200);
									} else {
										ToastUtil.showToast(JsonUtil.optString(response, "error"));
										handler.postDelayed(new Runnable() {
											@Override
											public void run() {
												dialog.dismiss();
											}
										}, 100);
									}
								}
							});
		} else {
			// The same dialog and the submitting flag carry over into the compress-and-upload
			// chain, which must clear the flag itself.
			compressAndUpload(dialog, content, ci);
		}
	}

	/**
	 * Created with the activity on the main thread, so posted runnables run on the UI thread. The
	 * background thread and the network callbacks use it to touch the dialog and views.
	 */
	Handler handler = new Handler();

	private boolean popupShowing = false;

	/**
	 * popupShowing is cleared 200 ms after the activity resumes, for example after returning from
	 * the camera or gallery.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (popupShowing) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					popupShowing = false;
				}
			}, 200);
		}
	}

	/**
	 * On a new thread, compresses imagePath into a local WEBP file and derives a 150x150 thumbnail
	 * from that file. It lists both with their remote keys for uploadImages. Any exception clears
	 * submitting and closes the dialog.
	 */
	private void compressAndUpload(final ProgressDialog dialog, final String content, final String ci) {
		dialog.setMessage("正在压缩图片，请稍后...");
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					long time = System.currentTimeMillis();
					// One timestamp names the remote key and both local files. For example, time
					// 1000 gives the local names 1000_0.webp and 1000_0_thumb.webp.
					final String ucloud_key = UCloudUploader.bbsTopicPath(
							UserSession.uid,
							threadId,
							time);
					// 创建上传文件的目录
					File script_path = ImageUtils.getStorageDir(MsgDetailActivity.this,
							"upload");
					if (!script_path.exists()) {
						script_path.mkdirs();
					}
					final List<JSONObject> list = new ArrayList<JSONObject>();

					ExecutorService pool = Executors.newCachedThreadPool();
					String path = imagePath;
					// 图片的大图文件的路径
					String localBig = script_path.getAbsolutePath() + "/"
							+ time + "_0.webp";
					// 压缩大图
					BitmapCompressor compressor = new BitmapCompressor();
					byte[] bytes = compressor.compressToBytes(path, 480, 800,
							100, Bitmap.CompressFormat.WEBP);
					compressor.writeBytes(new File(localBig), bytes);

					// The remote names are ucloud_key plus _big.webp or _thumb.webp. Both share
					// one prefix, and that prefix is the only value sent to the server.
					String targetBig = ucloud_key + "_big.webp";
					JSONObject big = new JSONObject();
					big.put("local", localBig);
					big.put("ucloud", targetBig);
					list.add(big);
					// 图片的小图文件的路径
					String localThumb = script_path.getAbsolutePath() + "/"
							+ time + "_0_thumb.webp";
					// 开始裁剪图片
					path = localBig;
					Bitmap thumbBitmap = ThumbnailUtils.extractThumbnail(compressor.decodeBitmap(path), 150,
							150);
					compressor.saveAsWebp(localThumb, thumbBitmap);
					thumbBitmap.recycle();
					String targetThumb = ucloud_key + "_thumb.webp";
					JSONObject thumb = new JSONObject();
					thumb.put("local", localThumb);
					thumb.put("ucloud", targetThumb);
					list.add(thumb);

					if (list.size() > 0) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								dialog.setMessage("正在上传图片");
							}
						});
						// The first upload starts on this background thread, and later steps
						// continue from the upload callbacks.
						uploadImages(list, 0, dialog, content, ci, ucloud_key);
					}
					pool.shutdown();

				} catch (Exception e) {
					e.printStackTrace();
					submitting = false;
					handler.post(new Runnable() {
						@Override
						public void run() {
							dialog.setMessage("压缩图片失败!");
						}
					});
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
						}
					}, 500);
				}
			}
		}).start();
	}

	/**
	 * Uploads the list entries one at a time by recursion, where each success deletes its local
	 * file and calls again with index + 1. When index reaches the list size (2 for the big and
	 * thumb pair), it posts the comment with img set to ucloud_key.
	 */
	public void uploadImages(final List<JSONObject> list, final int index, final ProgressDialog dialog, final String content, final String ci, final String ucloud_key) {
		if (list.size() <= index) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					dialog.setMessage("正在提交评论，请稍后...");
				}
			});
			// 图片处理完成
			OkHttpUtils.post()
					.url("http://api.example/eask/BBS?fn=comment")
					.addParams("i", threadId + "")
					.addParams("c", content)
					.addParams("ci", ci)
					.addParams("img", ucloud_key)
					.build()
					.execute(
							new JsonCallback() {
								@Override
								public void onResponse(Object response, int id) {
									handleResponse((JSONObject) response, id);
								}

								@Override
								public void onError(Call call, Exception e, int id) {
									submitting = false;
									handler.post(new Runnable() {
										@Override
										public void run() {
											dialog.setMessage("发表评论失败");
										}
									});
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											dialog.dismiss();
										}
									}, 500);
								}

								public void handleResponse(final JSONObject response, int id) {
									submitting = false;
									Logger.logDebugValue(this, response);
									int errno = ResponseUtil.checkResponse(MsgDetailActivity.this, response);
									if (errno == 0) {
										final String tag2 = ci;
										handler.post(new Runnable() {
											@Override
											public void run() {
												dialog.setMessage("发表评论成功");
												et_input.setText("");
												imagePath = "";
												tv_send.setBackground(getResources().getDrawable(R.drawable.round_send_btn_bg));
												iv_cmt_camera.setImageDrawable(getResources().getDrawable(R.drawable.icon_cmt_camera));
												// The local comment gets the thumbnail URL built
												// from the same key, matching the form parseComments
												// gives server comments.
												addLocalComment(tag2, content, "http://images.example/" + ucloud_key + "_thumb.webp", JsonUtil.optInt(response, "i"), JsonUtil.optInt(response, "f"));
											}
										});
											handler.postDelayed(new Runnable() {
											@Override
											public void run() {
												dialog.dismiss();
												hideKeyboard();
											}
										}, 200);
									} else {
										handler.post(new Runnable() {
											@Override
											public void run() {
												dialog.setMessage("发表评论失败");
											}
										});
										handler.postDelayed(new Runnable() {
											@Override
											public void run() {
												dialog.dismiss();
											}
										}, 500);
									}
								}
							});
		} else {
			try {
				JSONObject json = list.get(index);
				String localFile = json.getString("local");
				final String targetFile = json.getString("ucloud");
				final File file = new File(localFile);
				if (file.exists()) {
					UCloudUploader.uploadFile(file, targetFile, "image/webp", new cn.upload.sdk.UploadCallback() {
						@Override
						public void onProgress(long uploadedBytes) {

						}

						@Override
						public void onSuccess(JSONObject response) {
							try {
								// The local copy is deleted only after its upload succeeds.
								file.delete();
							} catch (Exception e) {
								e.printStackTrace();
							}
							uploadImages(list, index + 1, dialog, content, ci, ucloud_key);
						}

						@Override
						public void onFailure(JSONObject response) {
							// A failed upload stops the chain: the comment is not posted,
							// submitting is cleared and the dialog closes after 500 ms.
							submitting = false;
							Logger.logDebug(this, "upload fail " + targetFile + "," + file.getName() + "\n" + response);
							handler.post(new Runnable() {
								@Override
								public void run() {
									dialog.setMessage("上传图片失败...");
								}
							});
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									dialog.dismiss();
								}
							}, 500);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Closes any keyboard still open for this window.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		hideKeyboard();
	}

	PopupWindow imagePopup;

	/**
	 * Shows a bottom popup with cancel, camera and gallery choices. The screen is dimmed to 0.7
	 * alpha while the popup is up, and on dismiss the alpha is restored and the keyboard reopens
	 * 200 ms later.
	 */
	private void showImageSelectPopup() {
		popupShowing = true;
		hideKeyboard();
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.pop_image_select, null, false);
		imagePopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.findViewById(R.id.ll_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MsgDetailActivity.this.imagePopup.dismiss();
			}
		});
		layout.findViewById(R.id.ll_paizhao).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each choice starts its activity and then dismisses the popup, which triggers the
				// dismiss listener.
				captureImage();
				MsgDetailActivity.this.imagePopup.dismiss();
			}
		});
		layout.findViewById(R.id.ll_select).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickImageFromGallery();
				MsgDetailActivity.this.imagePopup.dismiss();
			}
		});
		// A background drawable, together with focusable and outside-touchable, lets an outside
		// tap or back dismiss the popup.
		imagePopup.setBackgroundDrawable(new BitmapDrawable());
		imagePopup.setFocusable(true);
		imagePopup.setOutsideTouchable(true);
		WindowUtils.setBackgroundAlpha(this, 0.7f);
		imagePopup.showAtLocation(activity_msg_detail, Gravity.BOTTOM, 0, 0);
		imagePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowUtils.setBackgroundAlpha(MsgDetailActivity.this, 1.0f);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						showKeyboard();
					}
				}, 200);
			}
		});
	}

	private void pickImageFromGallery() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, null);
		photoPickerIntent.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		// Request code 1: onActivityResult reads the picked content Uri from the returned data.
		this.startActivityForResult(photoPickerIntent, 1);
	}

	private String cameraImagePath = "";

	/**
	 * Names the photo after the current time in external storage and remembers the path. The
	 * camera writes to EXTRA_OUTPUT, so case 2 uses this stored path rather than the returned
	 * intent.
	 */
	private void captureImage() {
		File file = new File(Environment.getExternalStorageDirectory(),
				System.currentTimeMillis() + ".jpg");
		cameraImagePath = file.getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// resolveActivity returns null when no app can handle the capture intent.
		if (intent.resolveActivity(getPackageManager()) != null) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraImagePath)));
			startActivityForResult(intent, 2);
		} else {
			ToastUtil.showToast("调用相机失败");
		}
	}

	/**
	 * Handles request code 1 (gallery), 2 (camera) and 3 (editor). Codes 1 and 2 set imagePath,
	 * preview the image in iv_cmt_camera and make the send button active, while 3 clears all three
	 * when the editor reports isDel. Each case reopens the keyboard after 200 ms unless the emoji
	 * panel is open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1:
				// 从相册返回的数据
				if (data != null) {
					Uri uri = data.getData();
					Glide.with(MsgDetailActivity.this).load(uri).centerCrop().into(iv_cmt_camera);
					// The Uri is turned into a file path, because compressAndUpload reads
					// imagePath as a file.
					imagePath = ImageUtils.getPathFromUri(this, uri);

					tv_send.setBackground(getResources().getDrawable(R.drawable.round_send_btn_bg_over));
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (iv_cmt_emoji.getTag() == null) {
								showKeyboard();
							}
						}
					}, 200);
				}
				break;
			case 2:
				// 由摄像头返回数据
				switch (resultCode) {
					case Activity.RESULT_OK:
						Glide.with(this).load(cameraImagePath).centerCrop().into(iv_cmt_camera);
						imagePath = cameraImagePath;

						tv_send.setBackground(getResources().getDrawable(R.drawable.round_send_btn_bg_over));
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (iv_cmt_emoji.getTag() == null) {
									showKeyboard();
								}
							}
						}, 200);
						break;
					case Activity.RESULT_CANCELED:
						break;
				}
				break;
			case 3:
				// 图片编辑后的数据
				if (data != null) {
					// Without isDel the image is kept unchanged.
					boolean delete = data.getBooleanExtra("isDel", false);

					ImageView iv = iv_cmt_camera;
					if (delete) {
						iv.setImageDrawable(getResources().getDrawable(
								R.drawable.icon_cmt_camera));
						imagePath = "";

						tv_send.setBackground(getResources().getDrawable(R.drawable.round_send_btn_bg));
					}
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (iv_cmt_emoji.getTag() == null) {
								showKeyboard();
							}
						}
					}, 200);
				}
				break;
		}
	}

	public LinearLayoutManager layoutManager;
	/**
	 * Created in onCreate with this activity and refreshed after every change to comments.
	 */
	CommentAdapter adapter;

}
