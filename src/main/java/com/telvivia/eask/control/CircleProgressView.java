/*
 * Draws a grey full ring, a coloured arc for the percent, and either the count with a hint line or
 * a start caption. start, reset, setCount and increment change the fields, mirror counting and
 * count into the static UserSession fields, and invalidate, so onDraw always shows the latest
 * state. setProgress affects only the arc and is not mirrored.
 */
package com.telvivia.eask.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.telvivia.eask.session.UserSession;

/**
 * The fetal-movement counter: a ring filled to the given percent with the tap count in the
 * middle. While counting, the count and the counting state are kept in UserSession
 * (spareValue2, spareFlag2) so a reopened screen can resume them.
 */
public class CircleProgressView extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    /**
     * Percent, already clamped to 0..100 by setProgress.
     */
    private int progress = 0;
    private int count = 0;
    /**
     * Chooses between the count display and the start caption.
     */
    private boolean counting = false;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        // Stroke widths are given in dp and scaled to pixels; onDraw insets the ring by this
        // width.
        ringPaint.setStrokeWidth(8 * density);
        ringPaint.setColor(0xffeeeeee);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(8 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xffff7f9f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xffff7f9f);
        textPaint.setTextSize(40 * density);
        hintPaint.setTextAlign(Paint.Align.CENTER);
        hintPaint.setColor(0xff999999);
        hintPaint.setTextSize(14 * density);
        // Clickable so the view takes presses as a button does.
        setClickable(true);
    }

    /** percent 0..100 of the ring that is filled */
    public void setProgress(int progress) {
        // Clamps: 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void start() {
        counting = true;
        UserSession.spareFlag2 = true;
        invalidate();
    }

    public void reset() {
        // Clears the view state and the session copy together so they stay in step.
        counting = false;
        count = 0;
        progress = 0;
        UserSession.spareFlag2 = false;
        UserSession.spareValue2 = 0;
        invalidate();
    }

    public void increment() {
        // Goes through setCount so the session copy is updated as well.
        setCount(count + 1);
    }

    public void setCount(int count) {
        this.count = count;
        UserSession.spareValue2 = count;
        invalidate();
    }

    public int getCount() {
        return count;
    }

    public boolean isCounting() {
        return counting;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = ringPaint.getStrokeWidth();
        // Inset by one full stroke width so the half-stroke on each side stays inside the view: a
        // 200x300 view with a 16 px stroke gives a 184 px square at left 8, top 58.
        float size = Math.min(getWidth(), getHeight()) - stroke;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        oval.set(left, top, left + size, top + size);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        // Starts at -90 degrees (12 o'clock) and sweeps clockwise; 25 percent sweeps 90 degrees.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, progressPaint);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (counting) {
            // A baseline a third of the text size below the centre roughly centres the digits
            // vertically.
            canvas.drawText(String.valueOf(count), cx, cy + textPaint.getTextSize() / 3, textPaint);
            canvas.drawText("点击记录胎动", cx, cy + textPaint.getTextSize(), hintPaint);
        } else {
            canvas.drawText("开始", cx, cy + textPaint.getTextSize() / 3, textPaint);
        }
    }
}
