/*
 * Screen for one comment's detail: a comment list in a RecyclerView, and an emoji-capable input
 * with a send button. ButterKnife fills the @Bind fields, and SwipeToLoadLayout drives paging
 * through onRefresh, onLoadMore and canLoadMore. The nested $-numbered listeners and callbacks
 * reach private state only through the static access$ methods, which read commentId, set the
 * refreshing and loadingMore flags, and call private methods. Paging state is held in pageIndex,
 * pageSize and comments. Handler runs posted Runnables on the thread that created the activity.
 */
package com.telvivia.eask.activity;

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
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.ali.fixHelper;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.telvivia.eask.R;
import com.telvivia.eask.adapter.CommentAdapter;
import com.telvivia.eask.swipelayoutcontrol.LoadMoreFooterView;
import com.telvivia.eask.swipelayoutcontrol.LoadMoreController;

import io.github.rockerhieu.emojicon.EmojiconEditText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 评论详情 界面
 */
public class DiscoverCommentDetailActivity extends BaseActivity implements View.OnClickListener,
        com.aspsine.swipetoloadlayout.OnLoadMoreListener, com.aspsine.swipetoloadlayout.OnRefreshListener, LoadMoreController {

    /**
     * Read by the nested callbacks through access$700.
     */
    private long commentId;
    private String commentContent;

    @Bind(R.id.bottom)
    LinearLayout bottom;

    @Bind(R.id.et_input)
    public EmojiconEditText et_input;
    /**
     * 表情icon
     */
    @Bind(R.id.iv_cmt_emoji)
    public ImageView iv_cmt_emoji;
    /**
     * 表情面板
     */
    @Bind(R.id.ll_emoji_area)
    public LinearLayout ll_emoji_area;

    /**
     * ll_main and ll_progress are package-private so the generated ViewBinder can assign them
     * directly.
     */
    @Bind(R.id.ll_main)
    LinearLayout ll_main;
    @Bind(R.id.ll_progress)
    LinearLayout ll_progress;

    @Bind(R.id.swipe_load_more_footer)
    LoadMoreFooterView loadMoreFooterView;

    CommentAdapter commentAdapter;

    public LinearLayoutManager layoutManager;

    @Bind(R.id.swipeToLoadLayout)
    SwipeToLoadLayout swipeToLoadLayout;
    @Bind(R.id.swipe_target)
    public RecyclerView swipe_target;

    @Bind(R.id.tv_send)
    TextView tv_send;

    /**
     * Holds the inner CommentReceiver instance, which also keeps a reference to this activity.
     */
    CommentReceiver replyReceiver;

    @Bind(R.id.viewpager)
    ViewPager viewpager;

    /**
     * Public and mutable, so any holder of the activity can change it.
     */
    public boolean isLoading = false;

    /**
     * Starts empty and is never null, so callers can add to it without checking.
     */
    public List<JSONObject> comments = new ArrayList<>();

    /**
     * Set from nested classes through access$600.
     */
    private boolean refreshing = false;

    /**
     * Both JSON holders start as empty objects rather than null.
     */
    public JSONObject commentJson = new JSONObject();
    public JSONObject replyJson = new JSONObject();
    /**
     * 输入 文本
     */
    public String inputText = "";
    /**
     * Starts as an empty string, never null.
     */
    public String replyTo = "";

    boolean emojiVisible = false;

    /**
     * new Handler() binds to the Looper of the creating thread, which for an activity is the main
     * thread.
     */
    Handler handler = new Handler();

    /**
     * Set from nested callbacks through access$800.
     */
    private boolean loadingMore = false;
    private int maxLength = 100;
    /**
     * Page counter that starts at 1, not 0.
     */
    private int pageIndex = 1;

    /**
     * Blank final: every constructor must assign it once; the sole constructor sets 10.
     */
    public final int pageSize;

    // Registers the hot-fix implementations of this class's native methods.
    static {
        fixHelper.fixfunc(new int[]{7575, 7576, 7577, 7578, 7579, 7580, 7581, 7582, 7583, 7584, 7585, 7586, 7587, 7588,
                7589, 7590, 7591, 7592, 7593});
    }

    public DiscoverCommentDetailActivity() {
        pageSize = 10;
    }

    /**
     * Lets nested classes call the private o(); it forwards the activity unchanged.
     */
    static void access$400(DiscoverCommentDetailActivity activity) {
        activity.o();
    }

    /**
     * Forwards the layout and both ints, in order, to the private a(LinearLayout, int, int).
     */
    static void access$500(DiscoverCommentDetailActivity activity, LinearLayout layout, int first, int second) {
        activity.a(layout, first, second);
    }

    /**
     * Assigns refreshing and returns the stored value, like an assignment expression;
     * access$600(activity, true) sets the flag and yields true.
     */
    static boolean access$600(DiscoverCommentDetailActivity activity, boolean value) {
        activity.refreshing = value;
        return value;
    }

    /**
     * Gives nested classes read access to the private commentId.
     */
    static long access$700(DiscoverCommentDetailActivity activity) {
        return activity.commentId;
    }

    /**
     * Same pattern as access$600, for loadingMore: stores the value and returns it.
     */
    static boolean access$800(DiscoverCommentDetailActivity activity, boolean value) {
        activity.loadingMore = value;
        return value;
    }

    /**
     * Forwards to the private q().
     */
    static void access$900(DiscoverCommentDetailActivity activity) {
        activity.q();
    }

    /**
     * Forwards to the private u().
     */
    static void access$1000(DiscoverCommentDetailActivity activity) {
        activity.u();
    }

    private native void a(LinearLayout layout, int first, int second);

    private native void b(boolean value);

    private native void o();

    private native void p();

    private native void q();

    private native void r();

    private native void s();

    private native void t();

    private native void u();

    public native boolean a(View view, MotionEvent event);

    @Override
    public native void onLoadMore();

    @Override
    public native void onRefresh();

    /**
     * The activity sees every touch here before any child view does, so returning true without
     * calling super stops the event from reaching the views.
     */
    @Override
    public native boolean dispatchTouchEvent(MotionEvent event);

    /**
     * LoadMoreController hook the list machinery checks before starting another page load.
     */
    @Override
    public native boolean canLoadMore();

    protected native void l();

    @Override
    public native void onBackPressed();

    /**
     * ButterKnife routes clicks on these four resource ids to this method through the debounced
     * ViewBinder listeners. The class also implements View.OnClickListener, so views registered
     * directly share the same handler.
     */
    @Override
    @OnClick({2131558556, 2131558537, 2131558557, 2131558558})
    public native void onClick(View v);

    @Override
    protected native void onCreate(Bundle savedInstanceState);

    /**
     * Runs as the activity is torn down; replyReceiver and handler belong to the activity until
     * then.
     */
    @Override
    protected native void onDestroy();

    /**
     * 监听评论
     */
    class CommentReceiver extends BroadcastReceiver {
        static {
            fixHelper.fixfunc(new int[]{2095, 1});
        }

        /**
         * CommentReceiver is a non-static inner class, so each receiver keeps a reference to the
         * activity that created it.
         */
        @Override
        public native void onReceive(Context context, Intent intent);
    }
}
