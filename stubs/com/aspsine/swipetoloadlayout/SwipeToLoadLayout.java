// Stand-in for Aspsine's SwipeToLoadLayout: a ViewGroup holding the children with ids
// swipe_refresh_header, swipe_target and swipe_load_more_footer, laid out vertically. The header
// (footer) sits just above (below) the target and only comes into view while refreshing (loading
// more) or while being pulled. setRefreshing(true) / setLoadingMore(true) call the listeners; a
// simple pull past the header's (footer's) height does the same.
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeToLoadLayout extends ViewGroup {

    private static final int STATUS_DEFAULT = 0;
    private static final int STATUS_REFRESHING = 1;
    private static final int STATUS_LOADING_MORE = 2;

    private View headerView;
    private View targetView;
    private View footerView;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private int status = STATUS_DEFAULT;

    private int loadMoreCompleteDelayDuration;
    private int defaultToLoadingMoreScrollingDuration;
    private int loadMoreCompleteToDefaultScrollingDuration;

    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean dragging;
    private int dragDirection; // 1 pulling down (refresh), -1 pulling up (load more)
    private int dragOffset;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private int idOf(String name) {
        return getResources().getIdentifier(name, "id", getContext().getPackageName());
    }

    private void findChildren() {
        int headerId = idOf("swipe_refresh_header");
        int targetId = idOf("swipe_target");
        int footerId = idOf("swipe_load_more_footer");
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int id = child.getId();
            if (id != NO_ID && id == headerId) {
                headerView = child;
            } else if (id != NO_ID && id == footerId) {
                footerView = child;
            } else if (id != NO_ID && id == targetId) {
                targetView = child;
            }
        }
        if (targetView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != headerView && child != footerView) {
                    targetView = child;
                    break;
                }
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findChildren();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (targetView == null) {
            findChildren();
        }
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerW = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int innerH = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        int exactW = MeasureSpec.makeMeasureSpec(innerW, MeasureSpec.EXACTLY);
        if (targetView != null) {
            targetView.measure(exactW, MeasureSpec.makeMeasureSpec(innerH, MeasureSpec.EXACTLY));
        }
        measureEdge(headerView, exactW, innerH);
        measureEdge(footerView, exactW, innerH);
    }

    private void measureEdge(View v, int exactW, int innerH) {
        if (v == null) {
            return;
        }
        LayoutParams lp = v.getLayoutParams();
        int hSpec;
        if (lp != null && lp.height >= 0) {
            hSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        } else {
            hSpec = MeasureSpec.makeMeasureSpec(innerH, MeasureSpec.AT_MOST);
        }
        v.measure(exactW, hSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getMeasuredWidth() - getPaddingRight();
        int innerH = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        int headerH = headerView != null ? headerView.getMeasuredHeight() : 0;
        int footerH = footerView != null ? footerView.getMeasuredHeight() : 0;
        int offset;
        if (status == STATUS_REFRESHING) {
            offset = headerH;
        } else if (status == STATUS_LOADING_MORE) {
            offset = -footerH;
        } else {
            offset = dragOffset;
        }
        if (headerView != null) {
            headerView.layout(left, top + offset - headerH, right, top + offset);
        }
        if (targetView != null) {
            targetView.layout(left, top + offset, right, top + offset + innerH);
        }
        if (footerView != null) {
            footerView.layout(left, top + innerH + offset, right, top + innerH + offset + footerH);
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        this.refreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
    }

    /**
     * Only stored: this layout moves at once, while the library uses these durations to time its
     * scroll animations and the pause after loading completes.
     */
    public void setLoadMoreCompleteDelayDuration(int duration) {
        this.loadMoreCompleteDelayDuration = duration;
    }

    public void setDefaultToLoadingMoreScrollingDuration(int duration) {
        this.defaultToLoadingMoreScrollingDuration = duration;
    }

    public void setLoadMoreCompleteToDefaultScrollingDuration(int duration) {
        this.loadMoreCompleteToDefaultScrollingDuration = duration;
    }

    /** true starts a refresh (header shown, listener's onRefresh called); false ends it. */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            if (!refreshEnabled || status != STATUS_DEFAULT) {
                return;
            }
            // The layout jumps straight to the refreshing position and calls the header and the
            // listener at once, whereas the library first animates the header into view and calls
            // them when that scroll ends.
            status = STATUS_REFRESHING;
            dragOffset = 0;
            requestLayout();
            if (headerView instanceof SwipeRefreshTrigger) {
                ((SwipeRefreshTrigger) headerView).onRefresh();
            }
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        } else {
            if (status != STATUS_REFRESHING) {
                return;
            }
            status = STATUS_DEFAULT;
            finish(headerView);
        }
    }

    /** true starts loading more (footer shown, listener's onLoadMore called); false ends it. */
    public void setLoadingMore(boolean loadingMore) {
        if (loadingMore) {
            if (!loadMoreEnabled || status != STATUS_DEFAULT) {
                return;
            }
            // As with refreshing, the footer jumps into view and both are told at once, where the
            // library calls them only after its scroll animation.
            status = STATUS_LOADING_MORE;
            dragOffset = 0;
            requestLayout();
            if (footerView instanceof SwipeLoadMoreTrigger) {
                ((SwipeLoadMoreTrigger) footerView).onLoadMore();
            }
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
        } else {
            if (status != STATUS_LOADING_MORE) {
                return;
            }
            status = STATUS_DEFAULT;
            finish(footerView);
        }
    }

    private void finish(View edge) {
        // onComplete and onReset run back to back and the edge snaps away, whereas the library
        // calls onComplete, waits the complete delay, animates back and only then calls onReset.
        if (edge instanceof SwipeTrigger) {
            ((SwipeTrigger) edge).onComplete();
            ((SwipeTrigger) edge).onReset();
        }
        requestLayout();
    }

    // ---- simple pull gesture ----

    private boolean startDrag(float x, float y) {
        if (status != STATUS_DEFAULT || targetView == null) {
            return false;
        }
        float dx = x - downX;
        float dy = y - downY;
        if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return false;
        }
        if (dy > 0 && refreshEnabled && !targetView.canScrollVertically(-1)) {
            dragDirection = 1;
        } else if (dy < 0 && loadMoreEnabled && !targetView.canScrollVertically(1)) {
            dragDirection = -1;
        } else {
            return false;
        }
        dragging = true;
        View edge = dragDirection > 0 ? headerView : footerView;
        if (edge instanceof SwipeTrigger) {
            ((SwipeTrigger) edge).onPrepare();
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDrag(ev.getX(), ev.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return isEnabled();
            case MotionEvent.ACTION_MOVE:
                if (!dragging && !startDrag(ev.getX(), ev.getY())) {
                    return true;
                }
                int offset = (int) ((ev.getY() - downY) * 0.5f);
                dragOffset = dragDirection > 0 ? Math.max(0, offset) : Math.min(0, offset);
                View edge = dragDirection > 0 ? headerView : footerView;
                if (edge instanceof SwipeTrigger) {
                    ((SwipeTrigger) edge).onMove(dragOffset, false, false);
                }
                requestLayout();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    int pulled = dragOffset;
                    dragOffset = 0;
                    View released = dragDirection > 0 ? headerView : footerView;
                    if (released instanceof SwipeTrigger) {
                        ((SwipeTrigger) released).onRelease();
                    }
                    // A pull must reach at least 64dp as well as the edge's height, whereas the
                    // library's default trigger offset is the edge's height alone.
                    int minPull = (int) (64 * getResources().getDisplayMetrics().density);
                    if (dragDirection > 0 && pulled >= Math.max(minPull, heightOf(headerView))) {
                        setRefreshing(true);
                    } else if (dragDirection < 0 && -pulled >= Math.max(minPull, heightOf(footerView))) {
                        setLoadingMore(true);
                    } else {
                        if (released instanceof SwipeTrigger) {
                            ((SwipeTrigger) released).onReset();
                        }
                        // A short pull snaps back with no animation, where the library scrolls the
                        // edge back smoothly.
                        requestLayout();
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private static int heightOf(View v) {
        return v != null ? v.getMeasuredHeight() : 0;
    }
}
