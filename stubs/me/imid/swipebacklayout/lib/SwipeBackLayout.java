// Stand-in for ikew0ng's SwipeBackLayout: attachToActivity moves the activity's decor content into
// this layout; when the gesture is enabled, a drag from the tracked edge (left when the edge flags
// hold 1) slides the content and finishes the activity once past a third of the width.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

    private static final int EDGE_LEFT = 1;

    private Activity activity;
    private View contentView;
    private boolean enableGesture = true;
    private int edgeFlags = EDGE_LEFT;
    private int swipeMode;

    private final int touchSlop;
    private final int edgeSize;
    private float downX;
    private float downY;
    private boolean tracking;
    private boolean dragging;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        edgeSize = (int) (20 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        if (content != null) {
            decor.removeView(content);
            addView(content);
        }
        contentView = content;
        decor.addView(this);
    }

    public void setEnableGesture(boolean enable) {
        this.enableGesture = enable;
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        this.edgeFlags = edgeFlags;
    }

    /** Kept for callers; the stand-in has one swipe behaviour. */
    public void setSwipeMode(int mode) {
        this.swipeMode = mode;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only the left edge is tracked, and edge flags without the left bit stop any drag from
        // starting; the library also tracks the right and bottom edges.
        if (!enableGesture || activity == null || contentView == null || (edgeFlags & EDGE_LEFT) == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                tracking = downX <= edgeSize;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracking && !dragging) {
                    float dx = ev.getX() - downX;
                    if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                        dragging = true;
                    }
                }
                break;
            default:
                tracking = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enableGesture || activity == null || contentView == null || (edgeFlags & EDGE_LEFT) == 0) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                tracking = downX <= edgeSize;
                dragging = false;
                return tracking || super.onTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                if (tracking && !dragging) {
                    float mx = ev.getX() - downX;
                    dragging = mx > touchSlop && mx > Math.abs(ev.getY() - downY);
                }
                if (dragging) {
                    contentView.setTranslationX(Math.max(0, ev.getX() - downX));
                    return true;
                }
                return tracking || super.onTouchEvent(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasDragging = dragging;
                dragging = false;
                tracking = false;
                if (!wasDragging) {
                    return super.onTouchEvent(ev);
                }
                // The activity finishes at once from where the finger lifted, and a short release
                // snaps back with no animation; the library slides the content off screen or back
                // first.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && ev.getX() - downX > getWidth() / 3f) {
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                } else {
                    contentView.setTranslationX(0);
                }
                return true;
            default:
                return dragging || super.onTouchEvent(ev);
        }
    }
}
