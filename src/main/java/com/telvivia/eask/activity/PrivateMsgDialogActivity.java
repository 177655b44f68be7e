/*
 * Runs a one-to-one chat screen: it loads pages of messages from a server, shows them newest at
 * the bottom, and sends text or image messages. Sending puts a local placeholder at the top of the
 * shared messages list, keyed by its creation time in "t", then a network callback finds that item
 * again by the same time to mark it done or failed. Images are decoded, saved as a large and a
 * small webp file, uploaded one after the other through UCloudUploader, and only then announced
 * with a send request. Scrolling up pages in older messages through a cursor taken from the oldest
 * item in the list. The emoji panel, the keyboard and the two input icons are kept in step by a
 * tag on iv_cmt_emoji.
 */
package com.telvivia.eask.activity;

import android.app.Activity;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telvivia.eask.R;
import com.telvivia.eask.adapter.EmojiPagerAdapter;
import com.telvivia.eask.adapter.PrivateMsgAdapter;
import com.telvivia.eask.callback.JsonCallback;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.swipelayoutcontrol.LoadMoreScrollListener;
import com.telvivia.eask.util.BitmapCompressor;
import com.telvivia.eask.util.BitmapUtil;
import com.telvivia.eask.util.DensityUtil;
import com.telvivia.eask.util.ImageUtils;
import com.telvivia.eask.util.JsonUtil;
import com.telvivia.eask.util.KeyboardHeightWatcher;
import com.telvivia.eask.util.Logger;
import com.telvivia.eask.util.NetworkUtil;
import com.telvivia.eask.util.ResponseUtil;
import com.telvivia.eask.util.ToastUtil;
import com.telvivia.eask.util.UCloudUploader;
import com.telvivia.eask.util.WindowUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import cn.upload.sdk.UploadCallback;

import io.github.rockerhieu.emojicon.EmojiconEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Private chat screen. Two kinds of messages are handled:
 * 1.text message, sent directly
 * 2.image message, compressed and uploaded first, then sent as a remote path
 */

public class PrivateMsgDialogActivity extends BaseActivity implements View.OnClickListener{

    /**
     * EmojiPagerAdapter is given this field in onCreate, so emoji picked on the pager are written
     * into this input.
     */
    @Bind(R.id.et_input) public EmojiconEditText et_input;
    @Bind(R.id.iv_cmt_camera) ImageView iv_cmt_camera;
    @Bind(R.id.iv_cmt_emoji) ImageView iv_cmt_emoji;
    @Bind(R.id.ll_emoji_area) LinearLayout ll_emoji_area;
    @Bind(R.id.ll_progress) LinearLayout ll_progress;

    /**
     * Read from the "userId" intent extra with -1 as the default; -1 skips the first load, and the
     * value is sent as the "u" parameter of every request.
     */
    public int userId;
    public String userName;
    public String userImage;

    PrivateMsgAdapter chatAdapter;
    @Bind(R.id.swipe_target) RecyclerView recyclerView;
    @Bind(R.id.rl_main) RelativeLayout rl_main;
    @Bind(R.id.tv_name) TextView tv_name;

    LinearLayoutManager layoutManager;

    @Bind(R.id.viewpager)
    ViewPager viewpager;

    PopupWindow popupWindow;

    /**
     * Kept newest first: index 0 is the latest item and, with the reversed layout, is drawn at the
     * bottom; local sends are inserted at index 0 and older pages are appended to the end.
     */
    public List<JSONObject> messages = new ArrayList<JSONObject>();
    /**
     * The requests and page-size checks below use the literal 30, which equals this value.
     */
    public final int PAGE_SIZE = 30;
    /**
     * Set before a load-more request and cleared in both of its callbacks, so only one older-page
     * request runs at a time.
     */
    public boolean loading = false;
    /**
     * True only when the last page returned exactly 30 items; a shorter or empty page stops
     * further load-more requests.
     */
    public boolean hasMore = false;
    private boolean pickingImage = false;
    /**
     * Written by takePhoto before the camera starts and read back in onActivityResult for request
     * code 2, because the camera writes the photo to this path instead of returning it.
     */
    private String cameraImagePath = "";
    /**
     * Created with the activity, so its posts run on the main thread; the upload thread uses it to
     * mark failures.
     */
    Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_msg_dialog);
        ButterKnife.bind(this);
        setupTranslucentStatusBar();
        // Resizing the window for the keyboard keeps the input bar and the bottom of the list
        // above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // getIntExtra returns -1 when the extra is missing; that value is checked before the first
        // load.
        try{

            userId = getIntent().getIntExtra("userId", -1);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        userName = getIntent().getStringExtra("userName");
        userImage = getIntent().getStringExtra("userImage");
        tv_name.setText(userName);
        ll_emoji_area.setVisibility(View.GONE);

        // The page count is captured once in a final local so the page listener can redraw the
        // dots with the same total.
        EmojiPagerAdapter adapter = new EmojiPagerAdapter(this,et_input);
        viewpager.setAdapter(adapter);
        final int pageCount = adapter.getPageCount();

        drawPageIndicator(ll_progress,pageCount,0);
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                drawPageIndicator(ll_progress, pageCount, i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        chatAdapter = new PrivateMsgAdapter(this);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // With a reversed layout index 0 sits at the bottom, and stacking from the end keeps a
        // short list pinned to the bottom too.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);

        recyclerView.setLayoutManager(layoutManager);
        // With no item animator, notifyItemChanged on a send-status change redraws the row without
        // an animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(chatAdapter);

        recyclerView.setOnScrollListener(new LoadMoreScrollListener(layoutManager){

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Starting a drag collapses the input area: the icons are reset, the tag is
                // cleared so toggleEmojiPanel sees the panel as closed, and both the panel and the
                // keyboard are hidden.
                if(newState == RecyclerView.SCROLL_STATE_DRAGGING){
                    //change the image and layout
                    iv_cmt_camera.setImageDrawable(getResources().getDrawable(R.drawable.sixindunhua_xiangce));
                    iv_cmt_emoji.setTag(null);
                    iv_cmt_emoji.setImageDrawable(getResources().getDrawable(R.drawable.sixinduihua_biaoqing));
                    ll_emoji_area.setVisibility(View.GONE);
                    hideKeyboard();
                }
            }

            @Override
            public void onLoadMore() {
                // LoadMoreScrollListener calls this while scrolling; loadMoreMessages itself
                // decides whether a request is due.
                loadMoreMessages();
            }

        });
        // With no valid user id no history is requested and the list stays empty.
        if(userId!=-1){
            loadLatestMessages();
        }


        KeyboardHeightWatcher.watch(this, new KeyboardHeightWatcher.KeyboardListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();

                Logger.logDebug("keyBoardShow", keyboardHeight + "," + recyclerView.getHeight());
                // Scrolling to position 0 keeps the newest message in view once the resized window
                // shows the keyboard.
                recyclerView.scrollToPosition(0);
                Logger.logDebug("keyBoardShow", keyboardHeight + "," + recyclerView.getHeight());

            }

            @Override
            public void onKeyboardHidden(int keyboardHeight) {

                Logger.logDebug("keyBoardHide", keyboardHeight + "," + recyclerView.getHeight());

            }
        });

    }

    /**
     * Requests the page older than the oldest loaded message. It does nothing while a request
     * runs, when the last page said there is no more, or when the list is empty because there is
     * no cursor to start from.
     */
    private void loadMoreMessages(){

        if(!loading && hasMore && messages.size() >0){

            loading = true;
            // The last item is the oldest one, so its "i" value is sent as the cursor for the next
            // older page.
            long lastId = JsonUtil.optLong(messages.get(messages.size() - 1), "i");

            OkHttpUtils
                    .post()
                    .url("https://api.chat.example/eask/BBSV2?fn=pmDetail")
                    .addParams("u", ""+userId)
                    .addParams("l", "30")
                    .addParams("i", ""+lastId)
                    .build()
                    .execute(new JsonCallback() {
                        @Override
                        public void onResponse(Object response, int id) {
                            handleResponse((org.json.JSONObject) response, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Clearing loading on error lets a later scroll retry the same page.
                            loading = false;
                            chatAdapter.notifyDataSetChanged();
                            ToastUtil.showToast("网络请求失败");
                        }

                        public void handleResponse(org.json.JSONObject json, int id) {
                            Logger.logDebugValue("BBSV2?fn=pmDetail", json);
                            int resCheck = ResponseUtil.checkResponse(PrivateMsgDialogActivity.this, json);
                            // loading is cleared before the result is checked, so a rejected
                            // response also allows a retry.
                            loading = false;
                            if (resCheck == 0) {

                                JSONArray listJson = JsonUtil.optJSONArray(json, "list");
                                if (listJson != null && listJson.length() > 0) {
                                    List<JSONObject> list = parseMessages(listJson);
                                    // A full page means there may be more: if 45 older messages
                                    // exist, the first call gets 30 and keeps hasMore true, and
                                    // the second gets 15 and sets it false; with exactly 60, a
                                    // third call gets an empty list and the else branch below sets
                                    // it false.
                                    if (listJson.length() == 30) {
                                        hasMore = true;
                                    } else {
                                        hasMore = false;
                                    }
                                    // The page is reversed so it matches the newest-first order of
                                    // messages before being appended after the oldest item.
                                    Collections.reverse(list);
                                    messages.addAll(list);
                                } else {
                                    hasMore = false;
                                }

                            } else {
                                ToastUtil.showToast(JsonUtil.optString(json, "error"));
                            }
                            chatAdapter.notifyDataSetChanged();
                        }
                    });

        }

    }

    /**
     * Fetches the first page for this user with no cursor and replaces the whole list with it.
     */
    private void loadLatestMessages(){

        OkHttpUtils
                .post()
                .url("https://api.chat.example/eask/BBSV2?fn=pmDetail")
                .addParams("u", ""+userId)
                .addParams("l", "30")
                .build()
                .execute(new JsonCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        handleResponse((org.json.JSONObject) response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {

                        ToastUtil.showToast("网络请求失败");
                        hasMore = false;
                    }

                    public void handleResponse(org.json.JSONObject json,int id){

                        Logger.logDebugValue("BBSV2?fn=pmDetail", json);
                        int resCheck = ResponseUtil.checkResponse(PrivateMsgDialogActivity.this, json);

                        // The list is cleared before the result is checked, so a rejected response
                        // leaves the chat empty.
                        messages.clear();
                        if(resCheck == 0){

                            JSONArray listJson = JsonUtil.optJSONArray(json, "list");
                            if(listJson != null && listJson.length() > 0){

                                List<JSONObject> list = parseMessages(listJson);
                                Collections.reverse(list);
                                messages.addAll(list);
                                if(listJson.length() == 30){

                                    hasMore = true;
                                }
                                else{
                                    hasMore = false;
                                }

                            }


                        }else{

                            hasMore = false;
                            ToastUtil.showToast(JsonUtil.optString(json, "error"));

                        }
                        // Scrolling to 0 before the refresh and again after 500 ms keeps the
                        // newest message in view once the new items have been laid out.
                        recyclerView.scrollToPosition(0);
                        chatAdapter.notifyDataSetChanged();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                recyclerView.scrollToPosition(0);
                            }
                        }, 500);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView.scrollToPosition(0);
                            }
                        },500);
                    }
                });
    }

    /**
     * Builds the list from a JSON page in the same order. Items whose "d" is 1 and whose "m" is
     * not empty get "m" rewritten to a full thumbnail address by adding the media host in front
     * and "_thumb.webp" at the end; other items are kept as they are. Entries that are not JSON
     * objects are skipped.
     */
    private List<JSONObject> parseMessages(JSONArray listJson) {

        int length = listJson.length();
        List<JSONObject> list  = new ArrayList<JSONObject>();
        for (int i = 0; i < length; i++) {
            JSONObject item = null;
            try {

                item = listJson.getJSONObject(i);
                int d = JsonUtil.optInt(item, "d");
                if(d == 1){
                    //just thumb
                    String m = JsonUtil.optString(item,"m");
                    if(!m.isEmpty()){
                        m = "https://media.cdn.example/" + m + "_thumb.webp";
                        item.put("m", m);
                    }
                }
                list.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Rebuilds the dot row from scratch on every call. Example: frameNum 3 and currentPos 1 give
     * three 8 dp dots, each with a 6 dp right margin, and only the middle one uses the current-dot
     * drawable.
     */
    private void drawPageIndicator(LinearLayout ll_progress,int frameNum,int currentPos){

        ll_progress.removeAllViews();
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lparams.width = DensityUtil.dip2px(this,8);
        lparams.height = DensityUtil.dip2px(this,8);
        lparams.setMargins(0, 0, DensityUtil.dip2px(this,6), 0);

        for(int i = 0; i<frameNum; i++){

            // The one LayoutParams object is shared by every dot, which works because all dots
            // have the same size and margin.
            View view  = new View(getApplicationContext());
            if(i==currentPos){
                view.setBackgroundDrawable(getResources().getDrawable(R.drawable.cylcyer_current));
            }else{
                view.setBackgroundDrawable(getResources().getDrawable(R.drawable.cylcyer_normal));
            }
            view.setLayoutParams(lparams);
            ll_progress.addView(view);
        }
    }

    /**
     * The ViewBinder routes these five ids here; the switch picks the action by the clicked view's
     * id.
     */
    @OnClick({R.id.tv_send,R.id.iv_back,R.id.iv_cmt_emoji,R.id.et_input,R.id.iv_cmt_camera})
    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_cmt_camera:
                showImageOptions();
                break;
            case R.id.iv_cmt_emoji:
                toggleEmojiPanel();
                break;
            case R.id.et_input:
                hideEmojiPanelOnInputClick();
                break;
            case R.id.tv_send:
                sendMessage();
                break;

        }
    }

    /**
     * Shows the photo-source menu at the bottom of the screen and dims the window to 0.7 alpha
     * while it is open. A background drawable plus focusable and outside-touchable lets a tap
     * outside close the popup, and the dismiss listener puts the alpha back to 1.0 however the
     * popup closes. Each option starts its action and then dismisses.
     */
    private void showImageOptions() {

        pickingImage = true;
        hideKeyboard();
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout ll_options = (LinearLayout) inflater.inflate(R.layout.pop_image_select, null, false);
        popupWindow = new PopupWindow(ll_options, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ll_options.findViewById(R.id.ll_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        ll_options.findViewById(R.id.ll_paizhao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
                popupWindow.dismiss();
            }
        });
        ll_options.findViewById(R.id.ll_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImageFromGallery();
                popupWindow.dismiss();
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        WindowUtils.setWindowAlpha(PrivateMsgDialogActivity.this, 0.7f);
        ViewGroup rootView = (ViewGroup) ((ViewGroup) this
                .findViewById(android.R.id.content)).getChildAt(0);
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowUtils.setWindowAlpha(PrivateMsgDialogActivity.this, 1.0f);
            }
        });
    }

    private void pickImageFromGallery() {
        hideKeyboard();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // Request code 1 marks the gallery result in onActivityResult.
        startActivityForResult(Intent.createChooser(intent, null), 1);
    }

    /**
     * Builds a file name from the current time in milliseconds and launches the camera with
     * request code 2 only if some app can handle the capture intent; otherwise a toast is shown
     * and nothing starts.
     */
    private void takePhoto() {
        hideKeyboard();
        cameraImagePath = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg").getAbsolutePath();
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (captureIntent.resolveActivity(getPackageManager()) != null) {
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraImagePath)));
            startActivityForResult(captureIntent, 2);
        } else {
            ToastUtil.showToast("调用相机失败");
        }
    }

    /**
     * The gallery branch checks only for a non-null intent, turns its content Uri into a file path
     * and sends it. The camera branch sends only on RESULT_OK and uses the path stored by
     * takePhoto, since the capture intent returns no data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:

                if (data != null) {
                    String realPath = ImageUtils.getFilePath(PrivateMsgDialogActivity.this, data.getData());
                    sendImage(realPath);
                }
                break;
            case 2:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        sendImage(cameraImagePath);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Clicking the input closes the emoji panel and brings the keyboard back only when the panel
     * is open; with the tag null the click does nothing here.
     */
    private void hideEmojiPanelOnInputClick(){

        if(iv_cmt_emoji.getTag() !=null){

            iv_cmt_emoji.setTag(null);
            ll_emoji_area.setVisibility(View.GONE);
            iv_cmt_emoji.setImageDrawable(getResources().getDrawable(R.drawable.sixinduihua_biaoqing));
            showKeyboard();
        }

    }

    /**
     * The tag on iv_cmt_emoji is the panel state: null means closed, "emoji" means open. Opening
     * hides the keyboard first and swaps the icon to the keyboard image; closing restores the
     * emoji icon and shows the keyboard.
     */
    private void toggleEmojiPanel(){

        if(iv_cmt_emoji.getTag() ==null){

            hideKeyboard();
            iv_cmt_emoji.setTag("emoji");
            ll_emoji_area.setVisibility(View.VISIBLE);
            iv_cmt_emoji.setImageDrawable(getResources().getDrawable(R.drawable.sixindunhua_jianpan));

        }
        else{

            iv_cmt_emoji.setTag(null);
            ll_emoji_area.setVisibility(View.GONE);
            iv_cmt_emoji.setImageDrawable(getResources().getDrawable(R.drawable.sixinduihua_biaoqing));
            showKeyboard();
        }
    }

    public void hideKeyboard() {
        // peekDecorView returns null before the window's decor exists, in which case there is no
        // window token and the call is skipped.
        View view = getWindow().peekDecorView();
        if (view != null) {

            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void showKeyboard() {
        // The input must have focus first so showSoftInput attaches the keyboard to it.
        et_input.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(et_input, InputMethodManager.SHOW_FORCED);
    }

    /**
     * After the default back handling the activity finishes and the custom left-to-right exit
     * animation is applied.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();
        hideKeyboard();
        this.finish();
        overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
    }

    /**
     * Sends the typed text. Empty input and a missing network each stop with a toast before
     * anything changes. Otherwise the input and emoji panel are reset, a local item is added, and
     * the request goes out with "t" 0; the callbacks find the item again through sentTime.
     */
    private void sendMessage() {

        final String content = et_input.getText().toString();
        if (content.isEmpty()) {
            ToastUtil.showToast("说点什么吧");
            return;
        }
        if(!NetworkUtil.isNetworkAvailable()){
            ToastUtil.showToast("没有可用的网络");
            return;
        }
        et_input.setText("");
        iv_cmt_camera.setImageDrawable(getResources().getDrawable(R.drawable.sixindunhua_xiangce));
        iv_cmt_emoji.setTag(null);
        iv_cmt_emoji.setImageDrawable(getResources().getDrawable(R.drawable.sixinduihua_biaoqing));
        ll_emoji_area.setVisibility(View.GONE);

        // This millisecond time is the only key that links the local item to its callbacks.
        final long sentTime = System.currentTimeMillis();
        addLocalMessage(0, content, sentTime);
        hideKeyboard();
        OkHttpUtils.post()
                .url("https://api.chat.example/eask/BBSV2?fn=pmSend")
                .addParams("u", "" + userId)
                .addParams("t", "0")
                .addParams("m", content)
                .build()
                .execute(new JsonCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        handleResponse((org.json.JSONObject) response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        markSendFailed(sentTime);
                    }

                    public void handleResponse(org.json.JSONObject json, int id) {
                        Logger.logDebugValue("BBSV2?fn=pmSend", json);
                        int resCheck = ResponseUtil.checkResponse(PrivateMsgDialogActivity.this, json);
                        if (resCheck == 0) {
                            markSendSucceeded(sentTime);

                        } else {

                            markSendFailed(sentTime);
                            ToastUtil.showToast(JsonUtil.optString(json, "error"));
                        }
                    }
                });

    }

    /**
     * Builds a pending local item: "s" is 1, "d" is the direction passed in (0 for text, 1 for
     * image), "j" is 1 until the send is marked. Reversing, appending and reversing again inserts
     * at index 0: [B, A] becomes [A, B], then [A, B, C], then [C, B, A].
     */
    private void addLocalMessage(int direction,String content,long time) {

        try {
            JSONObject item = new JSONObject();
            item.put("t", time);
            item.put("m", content);
            item.put("s", 1);
            item.put("d", direction);
            item.put("j", 1);

            Collections.reverse(messages);
            messages.add(item);
            Collections.reverse(messages);
            chatAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The local item holds the file path in "m", so the chat can show the image before it is
     * uploaded; the upload runs on a background thread.
     */
    private void sendImage(String imagePath){

        final long sentTime = System.currentTimeMillis();
        addLocalMessage(1, imagePath, sentTime);

        uploadImageThumbnails(imagePath,sentTime);

    }

    /**
     * Runs on a new thread: decodes the image, writes a large webp and a thumbnail webp into the
     * "upload" cache folder named by the timestamp, and hands the two files to sendImageMessages.
     * Any exception along the way is posted to the main thread as a failure for this timestamp.
     */
    private void uploadImageThumbnails(final String imagePath, final Long timestamp){

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    // Both uploaded files share this base path from the user id and timestamp; the
                    // base itself is later sent as the message body.
                    String ucloudPath = UCloudUploader.msgPath(UserSession.uid, timestamp);
                    File cacheDir = ImageUtils.getDiskCacheFile(PrivateMsgDialogActivity.this, "upload");
                    if (!cacheDir.exists()) {
                        cacheDir.mkdirs();
                    }

                    List<JSONObject> list = new ArrayList<JSONObject>();
                    String local = cacheDir.getAbsolutePath() + "/" + timestamp + ".webp";
                    BitmapCompressor bitmapCompressor = new BitmapCompressor();

                    // The decoded bitmap is saved whole as the large file and then reused as the
                    // source for the thumbnail.
                    Bitmap thumbBmp = BitmapUtil.decodeSampledBitmap(imagePath);
                    bitmapCompressor.saveAsWebp(local, thumbBmp);
                    String ucloud = ucloudPath + "_big.webp";
                    JSONObject item = new JSONObject();
                    item.put("local", local);
                    item.put("ucloud", ucloud);
                    list.add(item);

                    int width = thumbBmp.getWidth();
                    int height = thumbBmp.getHeight();

                    // The longer side is capped at 300 and the other side scaled by the aspect
                    // ratio. Example: 1200x800 gives 300 by (int)(300 / 1.5) = 200; 600x1000 gives
                    // a height of 300 and a width of (int)(300 / 1.6667) = 180; 200x200 is kept as
                    // it is.
                    int thumbMaxDim = 300;
                    int thumbHeight = 0, thumbWidth = 0;
                    if (width >= height) {
                        if (width > thumbMaxDim) {
                            thumbWidth = thumbMaxDim;
                            thumbHeight = (int) (thumbMaxDim * 1.0f / (width * 1.0f / height));

                        } else {
                            thumbWidth = width;
                            thumbHeight = height;

                        }
                    } else {
                        if (height > thumbMaxDim) {
                            thumbHeight = thumbMaxDim;
                            thumbWidth = (int) (thumbMaxDim * 1.0f / (height * 1.0f / width));
                        } else {
                            thumbWidth = width;
                            thumbHeight = height;
                        }
                    }
                    local = cacheDir.getAbsolutePath() + "/" + timestamp + "_thumb.webp";
                    // extractThumbnail scales and center-crops to the computed size; only this
                    // thumbnail is recycled once written.
                    Bitmap thumb = ThumbnailUtils.extractThumbnail(thumbBmp, thumbWidth, thumbHeight);
                    bitmapCompressor.saveAsWebp(local, thumb);
                    thumb.recycle();
                    ucloud = ucloudPath + "_thumb.webp";

                    item = new JSONObject();
                    item.put("local", local);
                    item.put("ucloud", ucloud);
                    list.add(item);


                    // Starting at index 0 uploads the large file first and the thumbnail second.
                    sendImageMessages(list, timestamp, 0,ucloudPath);

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            markSendFailed(timestamp);
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * Uploads list entries in order by calling itself from each upload's success callback with pos
     * + 1. With two entries: pos 0 uploads the large file, pos 1 the thumbnail, and pos 2 equals
     * the size, so the send request goes out with "t" 1 and the base path as "m". Any upload
     * failure or exception marks the item failed and ends the chain.
     */
    public void sendImageMessages(final List<JSONObject> list,final long timestamp,final int pos,final String remotePath) {
        if (list.size() <= pos) {

            // all images uploaded
            OkHttpUtils
                    .post()
                    .url("https://api.chat.example/eask/BBSV2?fn=pmSend")
                    .addParams("u", "" + userId)
                    .addParams("t", "1")
                    .addParams("m", remotePath)
                    .build()
                    .execute(new JsonCallback() {
                        @Override
                        public void onResponse(Object response, int id) {
                            handleResponse((org.json.JSONObject) response, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            markSendFailed(timestamp);
                        }

                        public void handleResponse(org.json.JSONObject json, int id) {
                            Logger.logDebugValue("BBSV2?fn=pmSend", json);
                            int resCheck = ResponseUtil.checkResponse(PrivateMsgDialogActivity.this, json);
                            if (resCheck == 0) {
                                markSendSucceeded(timestamp);
                                JSONObject item = null;
                                try {
                                    for (int i = 0; i < list.size(); i++) {
                                        item = list.get(i);
                                        // After a successful send the cached webp files are
                                        // deleted; a delete error is logged and the loop goes on.
                                        final File file = new File(item.getString("local"));
                                        if (file.exists()) {
                                            //sent ok, then delete the local file
                                            try {
                                                file.delete();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {

                                markSendFailed(timestamp);
                                ToastUtil.showToast(JsonUtil.optString(json, "error"));
                            }
                        }
                    });
        } else {
            try {
                JSONObject item = list.get(pos);
                File file = new File(item.getString("local"));
                final String path = item.getString("ucloud");
                // The upload starts only when the cached file exists; otherwise this call ends
                // here.
                if (file.exists()) {
                    final File f = file;
                    UCloudUploader
                            .uploadFile(f, path, "image/webp", new UploadCallback() {
                                @Override
                                public void onProgress(long l) {
                                }

                                @Override
                                public void onSuccess(JSONObject jsonObject) {
                                    // The next file is uploaded only after this one succeeds, so
                                    // the send request never goes out before both uploads finish.
                                    sendImageMessages(list, timestamp , pos + 1,remotePath);
                                    Logger.logDebug(this, "upload msg image ok " + path + "," + f.getName() + "\n" + jsonObject.toString());
                                }

                                @Override
                                public void onFailure(JSONObject jsonObject) {
                                    markSendFailed(timestamp);
                                    Logger.logDebug(this, "upload msg image fail " + path + "," + f.getName() + "\n" + jsonObject.toString());
                                }
                            });
                }
            } catch (Exception e) {
                markSendFailed(timestamp);
                e.printStackTrace();
            }
        }
    }

    /**
     * Finds the first pending local item ("s" 1) whose "t" equals the timestamp, removes its "j"
     * marker, refreshes that row and broadcasts the new-message intent. If two sends share one
     * millisecond, only the first match is updated.
     */
    private void markSendSucceeded(long timestamp) {

        for (int i = 0; i < messages.size(); i++) {

            JSONObject json = messages.get(i);
            long t = JsonUtil.optLong(json, "t");
            int s = JsonUtil.optInt(json, "s");

            if(t == timestamp && s==1){

                json.remove("j");
                messages.set(i, json);
                chatAdapter.notifyItemChanged(i);
                sendBroadcast(new Intent("com.telvivia.eask.NEW_PRIVATE_MSG"));
                break;
            }
        }
    }

    /**
     * Same lookup as markSendSucceeded, but sets "j" to 2 and sends no broadcast; only the first
     * match is changed.
     */
    private void markSendFailed(long timestamp) {

        for (int i = 0; i < messages.size(); i++) {

            JSONObject json = messages.get(i);
            long t = JsonUtil.optLong(json, "t");
            int s = JsonUtil.optInt(json, "s");

            if(t == timestamp && s==1){

                try{

                    json.put("j",2);
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
                messages.set(i,json);
                chatAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Retries the item at position: "j" goes back to 1 and the original timestamp is reused so the
     * mark methods find the same item. When "d" is 1, "m" is treated as a local image path and the
     * whole upload runs again; otherwise "m" is sent again as text with "t" 0. An invalid position
     * is caught and only logged.
     */
    public void resendMessage(int position){

        try{

            JSONObject item = messages.get(position);
            final String content = JsonUtil.optString(item,"m");
            final long timestamp  = JsonUtil.optLong(item,"t");
            int type = JsonUtil.optInt(item,"d");
            item.put("j",1);
            messages.set(position,item);
            chatAdapter.notifyItemChanged(position);
            if(type == 1){
                //image messages
               uploadImageThumbnails(content,timestamp);
            }
            else{
                OkHttpUtils.post()
                        .url("https://api.chat.example/eask/BBSV2?fn=pmSend")
                        .addParams("u", "" + userId)
                        .addParams("t", "0")
                        .addParams("m", content)
                        .build()
                        .execute(new JsonCallback() {
                            @Override
                            public void onResponse(Object response, int id) {
                                handleResponse((org.json.JSONObject) response, id);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                markSendFailed(timestamp);
                            }

                            public void handleResponse(org.json.JSONObject json, int id) {
                                Logger.logDebugValue("BBSV2?fn=pmSend", json);
                                int resCheck = ResponseUtil.checkResponse(PrivateMsgDialogActivity.this, json);
                                if (resCheck == 0) {
                                    markSendSucceeded(timestamp);

                                } else {

                                    markSendFailed(timestamp);
                                    ToastUtil.showToast(JsonUtil.optString(json, "error"));
                                }
                            }
                        });
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

}
