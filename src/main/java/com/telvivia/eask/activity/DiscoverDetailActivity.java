/*
 * Screen that shows a ViewPager, a RecyclerView inside a SwipeToLoadLayout, and an input bar with
 * emoji, camera and send buttons. The Java side holds the state: views filled by ButterKnife, the
 * JSONObject list, paging counters, loading and sending flags, share strings and two receivers.
 * Every method body is native, and the numbered listener and callback classes reach this activity
 * through their activity field. It implements the swipe layout's refresh and load-more listeners
 * and LoadMoreController, so those components call onRefresh, onLoadMore and canLoadMore on it.
 * fixHelper.fixfunc runs once at class initialization, before onCreate.
 */
package com.telvivia.eask.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.ali.fixHelper;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.telvivia.eask.R;
import com.telvivia.eask.adapter.DiscoverListAdapter;
import com.telvivia.eask.util.DataLoader;
import com.telvivia.eask.swipelayoutcontrol.LoadMoreFooterView;
import com.telvivia.eask.swipelayoutcontrol.LoadMoreController;

import io.github.rockerhieu.emojicon.EmojiconEditText;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscoverDetailActivity extends BaseActivity implements View.OnClickListener,
        com.aspsine.swipetoloadlayout.OnLoadMoreListener, com.aspsine.swipetoloadlayout.OnRefreshListener, LoadMoreController {
    @Bind(R.id.et_input)
    public EmojiconEditText et_input;
    @Bind(R.id.iv_cmt_emoji)
    public ImageView iv_cmt_emoji;
    @Bind(R.id.bottom)
    public LinearLayout bottom;
    @Bind(R.id.ll_emoji_area)
    public LinearLayout ll_emoji_area;
    public boolean isRefreshing = false;
    /**
     * A mutable list that is public, so the callback classes can change it directly through their
     * activity field.
     */
    public List<JSONObject> commentList = new ArrayList<>();
    @Bind(R.id.tv_send)
    TextView tv_send;
    @Bind(R.id.tv_top_title)
    TextView tv_top_title;
    @Bind(R.id.ll_progress)
    LinearLayout ll_progress;
    @Bind(R.id.iv_nav_share)
    ImageView iv_nav_share;
    @Bind(R.id.ll_main)
    LinearLayout ll_main;
    public boolean isFirstLoad = false;
    /**
     * These start as empty JSON containers rather than null, so reading them before any data
     * arrives does not throw a NullPointerException.
     */
    public JSONObject shareInfo = new JSONObject();
    public JSONArray imageArray = new JSONArray();
    public JSONArray tagArray = new JSONArray();
    CommentReceiver commentReceiver;
    LoginReceiver loginReceiver;
    PopupWindow sharePopup;
    PopupWindow emojiPopup;
    DataLoader commentAdapter;
    DiscoverListAdapter listAdapter;
    LinearLayoutManager layoutManager;
    @Bind(R.id.iv_cmt_camera)
    ImageView iv_cmt_camera;
    @Bind(R.id.swipeToLoadLayout)
    SwipeToLoadLayout swipeToLoadLayout;
    @Bind(R.id.swipe_target)
    RecyclerView swipe_target;
    @Bind(R.id.swipe_load_more_footer)
    LoadMoreFooterView loadMoreFooterView;
    @Bind(R.id.viewpager)
    ViewPager viewpager;
    private String discoverUrl;
    private String commentTargetName = "";
    private long discoverId;
    public boolean isEmojiShowing = false;
    /**
     * page starts at 1 and pageSize is fixed at 10, and both are plain fields that nothing resets
     * automatically.
     */
    public final int pageSize = 10;
    int page = 1;
    /**
     * HashSet semantics: adding an id that is already present returns false and stores nothing, so
     * each Long id is kept at most once.
     */
    private Set<Long> idSet = new HashSet<>();
    public boolean isLoading = false;
    private boolean isSending = false;
    /**
     * Distinct codes 1, 2 and 3 let onActivityResult tell camera, album and login results apart by
     * requestCode.
     */
    private final int requestCamera = 1;
    private final int requestAlbum = 2;
    private final int requestLogin = 3;
    private String replyText = "";
    private boolean isReply = false;
    private int animDuration = 300;
    private int spanCount = 2;
    private String shareTitle = "";
    private String shareContent = "";
    private String shareImage = "";
    private String shareUrl = "";
    boolean isExiting = false;

    static {
        fixHelper.fixfunc(new int[]{2343, 2344, 2345, 2346, 2347, 2348, 2349, 2350, 2351, 2352, 2353, 2354, 2355, 2356,
                2357, 2358, 2359, 2360, 2361, 2362, 2363, 2364, 2365, 2366, 2367, 2368, 2369, 2370, 2371, 2372, 2373,
                2374, 2375, 2376, 2377});
    }

    /**
     * SwipeToLoadLayout calls onLoadMore and onRefresh through its listener interfaces;
     * canLoadMore comes from LoadMoreController.
     */
    @Override
    public native void onLoadMore();

    @Override
    public native boolean canLoadMore();

    @Override
    public native void onRefresh();

    protected native void initSwipe();

    /**
     * Activity.dispatchTouchEvent sees every touch before any view does; the boolean it returns
     * tells whether the event was consumed.
     */
    @Override
    public native boolean dispatchTouchEvent(MotionEvent ev);

    public native boolean handleTouch(View view, MotionEvent event);

    /**
     * ButterKnife wires these six ids to this method, and the same method also serves as the
     * activity's own View.OnClickListener.
     */
    @OnClick({R.id.iv_nav_left, R.id.iv_nav_share, R.id.iv_cmt_camera, R.id.iv_nav_right, R.id.iv_cmt_emoji, R.id.tv_send})
    @Override
    public native void onClick(View view);

    private native void setEmojiShowing(boolean show);

    @Override
    protected native void onActivityResult(int requestCode, int resultCode,
                                            Intent data);

    @Override
    protected native void onCreate(Bundle savedInstanceState);


    protected native void initViews();


    public native int getSpanCount();

    /**
     * Field initializers run during construction, before onCreate, so this stores construction
     * time in epoch milliseconds rather than the time the screen appeared.
     */
    private long startTime = System.currentTimeMillis();

    private native void setupListeners();

    private native void setupRecycler();

    private native void setupShare();

    private native void setupEmoji();

    private native void registerReceivers();

    private native void loadFirstPage();

    private native void loadDetail();

    public native void showEmojiPopup();

    public native void hideEmojiPopup();

    private native void initShare();

    private native void resetComment();

    private native void refreshList();

    private native void loadComments();

    private native void hideSharePopup();

    @Override
    public native void onBackPressed();

    @Override
    protected native void onDestroy();

    private native void initData();

    private native void animateLayout(final LinearLayout layout, final int start, final int end);

    /**
     * A no-argument Handler binds to the Looper of the thread building the activity, normally the
     * main thread, so runnables posted to it run there.
     */
    Handler handler = new Handler();

    private native void sendComment();

    private native void showSendResult(ProgressDialog dialog, String title, String content);

    /**
     * Takes a list and an index into it, the same pair the upload callback class captures.
     */
    public native void uploadFiles(List<JSONObject> list, final int index, final ProgressDialog dialog, final String userId, final String title, final String content);

    public native String getPageTitle(int position);

    private native void updatePage(int position);

    /**
     * An inner, non-static receiver, so it holds a reference to its activity; a dynamically
     * registered receiver's onReceive runs on the main thread by default.
     */
    class CommentReceiver extends BroadcastReceiver {
        static {
            fixHelper.fixfunc(new int[]{1041, 1});
        }

        @Override
        public native void onReceive(Context context, Intent intent);
    }

    /**
     * Also an inner receiver holding its activity; its native onReceive gets the Context and the
     * broadcast Intent.
     */
    class LoginReceiver extends BroadcastReceiver {
        static {
            fixHelper.fixfunc(new int[]{963, 1});
        }

        @Override
        public native void onReceive(Context context, Intent intent);
    }
}
