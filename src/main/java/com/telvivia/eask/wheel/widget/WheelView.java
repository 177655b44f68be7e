/*
 * Draws a vertical picker from a WheelArrayAdapter and turns touches into a pixel scroll position.
 * Drags move the position directly; on release a fast swipe starts an OverScroller fling and a
 * slow one calls settle, and computeScroll feeds each animation frame back through setPosition
 * until the column rests exactly on a row. setPosition is the one place that clamps the position
 * and updates currentItem, so listeners hear of every row crossed while dragging or flinging,
 * while setCurrentItem jumps without animation.
 */
package com.telvivia.eask.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import com.telvivia.eask.wheel.widget.adapter.WheelArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: the adapter's items in a column, setVisibleItems rows high, with the
 * selected item in the middle between two lines. Dragging or flinging scrolls the column, it
 * settles on the nearest item, and every change of the selected item is passed to the changing
 * listeners.
 */
public class WheelView extends View {

    private WheelArrayAdapter<?> adapter;
    private int currentItem = 0;
    private int visibleItems = 5;
    /**
     * Listeners run synchronously in the order they were added, including from computeScroll
     * during a frame.
     */
    private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    /**
     * Row height in pixels, 36 dp; at rest the position is always a multiple of it.
     */
    private int itemHeight;

    /** scroll position in pixels: currentItem * itemHeight plus the part of an item dragged */
    private int position = 0;
    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    private float lastY;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        float scaled = getResources().getDisplayMetrics().scaledDensity;
        // Example: at density 3 a row is 108 px, and text at scaledDensity 3 is 48 px.
        itemHeight = (int) (36 * density);
        textPaint.setTextSize(16 * scaled);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xffdddddd);
        // At least 1 px, so the lines stay visible on low-density screens.
        linePaint.setStrokeWidth(Math.max(1, density));
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setViewAdapter(WheelArrayAdapter<?> adapter) {
        this.adapter = adapter;
        // Stops any running fling so it cannot move the column over the new items.
        scroller.forceFinished(true);
        int count = getItemsCount();
        // currentItem is clamped into the new list without notifying listeners; an empty adapter
        // leaves it at 0.
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        position = currentItem * itemHeight;
        // requestLayout as well as invalidate, since the measured height depends on the row height
        // and row count.
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // Out-of-range indexes are clamped, e.g. 40 on a 34-item list selects 33.
        index = Math.max(0, Math.min(count - 1, index));
        scroller.forceFinished(true);
        int old = currentItem;
        currentItem = index;
        position = index * itemHeight;
        invalidate();
        if (old != index) {
            notifyChanging(old, index);
        }
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private void notifyChanging(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    /** Moves the column to a scroll position, keeping it inside the list, and updates the item. */
    private void setPosition(int newPosition) {
        int max = Math.max(0, (getItemsCount() - 1) * itemHeight);
        position = Math.max(0, Math.min(max, newPosition));
        // Rounds to the nearest row: with 108 px rows, position 160 gives (160 + 54) / 108 = 1 and
        // 170 gives 224 / 108 = 2.
        int item = (position + itemHeight / 2) / itemHeight;
        if (item != currentItem) {
            int old = currentItem;
            currentItem = item;
            notifyChanging(old, item);
        }
        invalidate();
    }

    private void settle() {
        int target = currentItem * itemHeight;
        if (target != position) {
            // A 200 ms scroll to the row's exact offset, driven frame by frame by computeScroll.
            scroller.startScroll(0, position, 0, target - position, 200);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            setPosition(scroller.getCurrY());
            if (scroller.isFinished()) {
                // A fling that ends between rows starts a second scroll to snap; that one ends on
                // the target, so the next settle does nothing and the loop stops.
                settle();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            // Returning false refuses the gesture, so a disabled or empty wheel gets no further
            // events from it.
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any fling or snap, so the finger takes over from where the
                // column stands.
                scroller.forceFinished(true);
                lastY = event.getY();
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                // Moving the finger up (y falling) increases the position and brings later items
                // to the middle.
                setPosition(position + (int) (lastY - y));
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > minFlingVelocity) {
                    int max = Math.max(0, (getItemsCount() - 1) * itemHeight);
                    // Velocity is negated because an upward swipe is negative in screen
                    // coordinates but must scroll toward higher positions; the fling is bounded to
                    // 0..max.
                    scroller.fling(0, position, 0, -velocity, 0, 0, 0, max);
                    postInvalidateOnAnimation();
                } else {
                    settle();
                }
                break;
            default:
                break;
        }
        // Claiming the whole gesture keeps MOVE and UP events arriving.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Example: 5 rows of 108 px give 540 px plus padding, which resolveSize then fits to the
        // parent's limit.
        int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        float centerY = getHeight() / 2f;
        float top = centerY - itemHeight / 2f;
        // The two lines frame the middle row and are drawn even when the list is empty.
        canvas.drawLine(0, top, width, top, linePaint);
        canvas.drawLine(0, top + itemHeight, width, top + itemHeight, linePaint);
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative, so this moves the baseline down by half the glyph height and centers
        // each text on its y.
        float textOffset = -(fm.ascent + fm.descent) / 2f;
        // One extra row each side covers rows partly in view while dragging: 5 visible rows draw
        // up to 3 above and 3 below.
        int half = visibleItems / 2 + 1;
        int first = Math.max(0, position / itemHeight - half);
        int last = Math.min(count - 1, position / itemHeight + half);
        for (int i = first; i <= last; i++) {
            float y = centerY + i * itemHeight - position;
            float distance = Math.abs(y - centerY) / itemHeight;
            if (i == currentItem) {
                textPaint.setColor(0xff333333);
            } else {
                // Alpha falls 60 per row of distance: 195 at one row, 135 at two, and never below
                // 60.
                int alpha = (int) Math.max(60, 255 - distance * 60);
                textPaint.setColor((alpha << 24) | 0x999999);
            }
            CharSequence text = adapter.getItemText(i);
            if (text != null) {
                canvas.drawText(text.toString(), width / 2f, y + textOffset, textPaint);
            }
        }
    }
}
