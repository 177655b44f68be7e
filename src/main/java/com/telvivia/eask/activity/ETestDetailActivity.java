/*
 * Activity that shows JSON items in a RecyclerView inside a SwipeToLoadLayout, with a ViewPager
 * and an input bar made of an emoji text field, camera and emoji buttons and a send button. The
 * swipe layout calls onRefresh and onLoadMore, and canLoadMore answers the LoadMoreController
 * interface. The listener classes hold this activity and call back into it through its fields.
 * Shared state includes the items list, the params JSON and the refreshing, loadingMore and
 * loadEnabled flags. The @Bind fields stay null until the $$ViewBinder fills them, so no view
 * handler may touch them before binding.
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
import com.telvivia.eask.adapter.ExpertDetailAdapter;
import com.telvivia.eask.util.DataLoader;
import com.telvivia.eask.swipelayoutcontrol.LoadMoreFooterView;
import com.telvivia.eask.swipelayoutcontrol.LoadMoreController;
import com.telvivia.eask.swipelayoutcontrol.RefreshHeaderView;

import io.github.rockerhieu.emojicon.EmojiconEditText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ETestDetailActivity extends BaseActivity implements
        View.OnClickListener, com.aspsine.swipetoloadlayout.OnLoadMoreListener,
        com.aspsine.swipetoloadlayout.OnRefreshListener, LoadMoreController {

    /**
     * Filled from the layout by the $$ViewBinder class; ButterKnife fails the bind if a required
     * id is missing from the layout.
     */
    @Bind(R.id.iv_back)
    ImageView iv_back;
    /**
     * swipe_refresh_header, swipe_target and swipe_load_more_footer are the fixed ids
     * SwipeToLoadLayout looks up among its children, so renaming them breaks that layout.
     */
    @Bind(R.id.swipe_refresh_header)
    RefreshHeaderView swipe_refresh_header;
    @Bind(R.id.swipe_load_more_footer)
    LoadMoreFooterView swipe_load_more_footer;
    @Bind(R.id.swipe_target)
    public RecyclerView recyclerview;
    @Bind(R.id.swipeToLoadLayout)
    SwipeToLoadLayout swipeToLoadLayout;
    @Bind(R.id.ll_data_main)
    LinearLayout ll_data_main;
    @Bind(R.id.ll_progress)
    LinearLayout ll_progress;
    @Bind(R.id.viewpager)
    ViewPager viewpager;

    @Bind(R.id.iv_cmt_camera)
    ImageView iv_cmt_camera;
    @Bind(R.id.iv_cmt_emoji)
    public ImageView iv_cmt_emoji;
    @Bind(R.id.et_input)
    public EmojiconEditText et_input;
    @Bind(R.id.tv_send)
    TextView tv_send;
    @Bind(R.id.bottom_banner)
    LinearLayout bottom_banner;
    @Bind(R.id.ll_emoji_area) public
    LinearLayout ll_emoji_area;

    ExpertDetailAdapter adapter;
    /**
     * The instance of the inner receiver class holds this activity, so if it is registered and
     * never unregistered it keeps the activity reachable.
     */
    DetailReceiver receiver;

    /**
     * Starts at -1, below any valid list position, before anything is selected.
     */
    int selectedIndex = -1;
    private String inputText = "";
    private String replyToName = "";
    private String replyToId = "";
    private String tempPath = "";
    DataLoader dataLoader = null;
    /**
     * This list is created once with the activity and is public and mutable, so any listener
     * holding the activity works on this same list object.
     */
    public List<JSONObject> items = new ArrayList<>();
    public JSONObject params = new JSONObject();
    public boolean loadEnabled = true;
    private String currentText = "";
    public JSONObject selectedItem = null;
    /**
     * Both flags start false.
     */
    public boolean refreshing = false;
    public boolean loadingMore = false;
    private boolean emojiShown = false;
    /**
     * The value is final and set to 10, but it is an instance field, not a static one, so each
     * activity carries its own copy.
     */
    public final int pageSize = 10;

    PopupWindow optionsPopup;
    PopupWindow emojiPopup;
    private boolean sending = false;
    private String draftText = "";

    /**
     * Created with the no-argument constructor while the activity is built, so it posts to the
     * main thread's looper. Runnables posted here hold the activity until they run or are removed.
     */
    Handler handler = new Handler();

    private boolean busy = false;

    public LinearLayoutManager layoutManager;

    // Registers the native method bodies of this class by id
    static {
        fixHelper.fixfunc(new int[]{6830, 6831, 6832, 6833, 6834, 6835, 6836, 6837, 6838, 6839, 6840, 6841, 6842, 6843,
                6844, 6845, 6846, 6847, 6848, 6849, 6850, 6851, 6852, 6853, 6854, 6855, 6856, 6857, 6858, 6859, 6860,
                6861, 6862});
    }

    /**
     * This is a non-static inner class, so each instance keeps its activity. onReceive runs on the
     * main thread when the receiver is registered without a scheduler Handler.
     */
    class DetailReceiver extends BroadcastReceiver {
        static {
            fixHelper.fixfunc(new int[]{3829, 1});
        }

        @Override
        public native void onReceive(Context context, Intent intent);
    }

    private native void A();

    private native void B();

    private native void C();

    private native void a(float value);

    private native void a(ProgressDialog dialog, String first, String second);

    private native void a(LinearLayout layout, int count, int position);

    private native void a(JSONObject data);

    private native void b(boolean flag);

    private native void c(int position);

    private native void q();

    private native void r();

    private native void s();

    private native void t();

    private native void u();

    private native void v();

    private native void w();

    private native void x();

    private native void y();

    private native void z();

    @Override
    protected native void onCreate(Bundle savedInstanceState);

    /**
     * requestCode is the code given to startActivityForResult, and data may be null when the
     * started activity returns no intent.
     */
    @Override
    protected native void onActivityResult(int requestCode, int resultCode, Intent data);

    @Override
    public native void onBackPressed();

    /**
     * This is called for every touch event before any child view sees it; returning true marks the
     * event as consumed.
     */
    @Override
    public native boolean dispatchTouchEvent(MotionEvent event);

    public native boolean a(View view, MotionEvent event);

    /**
     * One handler for six ids. ButterKnife routes clicks on these views through debounced
     * listeners, so two quick taps yield one call. Because this class also implements
     * View.OnClickListener, it can be set on a view directly, and then it has no debounce.
     */
    @OnClick({R.id.iv_back, R.id.iv_cmt_camera, R.id.iv_cmt_emoji, R.id.tv_send,
            R.id.et_input, R.id.recyclerview})
    @Override
    public native void onClick(View v);

    protected native void l();

    protected native void p();

    public native void o();

    public native void a(List<JSONObject> list, int index, ProgressDialog dialog, String first, String second,
            String third);

    @Override
    public native boolean canLoadMore();

    /**
     * SwipeToLoadLayout calls this when its load-more footer is triggered; the $1 scroll listener
     * has its own separate onLoadMore.
     */
    @Override
    public native void onLoadMore();

    /**
     * SwipeToLoadLayout calls this when a pull passes the refresh header's trigger.
     */
    @Override
    public native void onRefresh();

    /**
     * Runnables still pending on the handler and a receiver that is still registered keep
     * referencing this activity after it is destroyed unless they are removed first.
     */
    @Override
    protected native void onDestroy();
}
