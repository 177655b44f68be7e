/*
 * All motion uses View translation and scale and never resizes the view. applyFraction maps a
 * fraction onto a scale and offset: at 0 the view's top-left corner and size lie on the thumbnail,
 * and at 1 on the view's own layout. A caller sets the thumbnail with setOriginalInfo, may call
 * prepareTransform to avoid a visible jump, then transformIn; transformOut later runs the same
 * animation backwards. whenLaidOut defers work until the view has a size, since every ratio
 * divides by the view's width and height.
 */
package com.telvivia.eask.control;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * The zoomable photo of the photo browser (a PhotoView, its attacher public as attacher).
 * setOriginalInfo gives the screen rectangle of the thumbnail that was tapped; transformIn grows
 * the view from that rectangle to its own size and transformOut shrinks it back, then tells the
 * OnTransformListener (STATE_TRANSFORM_IN = 1, STATE_TRANSFORM_OUT = 2).
 */
public class SmoothImageView extends PhotoView {

    public static final int STATE_TRANSFORM_IN = 1;
    public static final int STATE_TRANSFORM_OUT = 2;

    /**
     * Length of each transform animation in ms.
     */
    private static final long DURATION = 300;

    public interface OnTransformListener {
        void onTransformComplete(int mode);
    }

    /**
     * The same contract as PhotoView's tap listener, under this class's name.
     */
    public interface OnPhotoTapListener extends PhotoViewAttacher.OnPhotoTapListener {
    }

    /** The thumbnail's rectangle on screen; null until setOriginalInfo is called. */
    public static class TransformInfo {
        public int width;
        public int height;
        /**
         * Screen coordinates, compared with getLocationOnScreen in applyFraction.
         */
        public int locationX;
        public int locationY;
    }

    public TransformInfo transformInfo;
    private OnTransformListener transformListener;
    /**
     * The running transform, kept so a new one can cancel it.
     */
    private ValueAnimator animator;

    public SmoothImageView(Context context) {
        this(context, null);
    }

    public SmoothImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTransformListener(OnTransformListener listener) {
        this.transformListener = listener;
    }

    public void setOriginalInfo(int width, int height, int locationX, int locationY) {
        // A new object every time, so a later call fully replaces the earlier rectangle.
        transformInfo = new TransformInfo();
        transformInfo.width = width;
        transformInfo.height = height;
        transformInfo.locationX = locationX;
        transformInfo.locationY = locationY;
    }

    /** Puts the view over the thumbnail at once, so transformIn starts from there. */
    public void prepareTransform() {
        whenLaidOut(new Runnable() {
            @Override
            public void run() {
                applyFraction(0f);
            }
        });
    }

    public void transformIn() {
        whenLaidOut(new Runnable() {
            @Override
            public void run() {
                animate(0f, 1f, STATE_TRANSFORM_IN);
            }
        });
    }

    public void transformOut() {
        // a view that was never laid out has nowhere to shrink from: animate() completes at once
        animate(1f, 0f, STATE_TRANSFORM_OUT);
    }

    private boolean hasOrigin() {
        // Both sizes must be positive because applyFraction divides by the view's size and scales
        // toward the thumbnail's size.
        return transformInfo != null && transformInfo.width > 0 && transformInfo.height > 0
                && getWidth() > 0 && getHeight() > 0;
    }

    private void animate(float from, float to, final int mode) {
        if (animator != null) {
            // Cancelling a started animator also fires its onAnimationEnd, so the listener is told
            // the earlier mode completed before the new one begins.
            animator.cancel();
        }
        if (!hasOrigin()) {
            // With no rectangle or no size, the view is shown in its own place and completion is
            // reported at once, so a caller waiting on the listener still hears back.
            applyFraction(1f);
            if (transformListener != null) {
                transformListener.onTransformComplete(mode);
            }
            return;
        }
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The value runs from "from" to "to", so transformOut feeds fractions from 1 down
                // to 0.
                applyFraction((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // Runs on a normal end and after a cancel alike.
            @Override
            public void onAnimationEnd(Animator animation) {
                if (transformListener != null) {
                    transformListener.onTransformComplete(mode);
                }
            }
        });
        animator.start();
    }

    /** 0 = over the thumbnail, 1 = the view's own place and size. */
    private void applyFraction(float fraction) {
        if (!hasOrigin()) {
            // Resets to the untransformed view so nothing is left over from an earlier animation.
            setPivotX(0);
            setPivotY(0);
            setScaleX(1f);
            setScaleY(1f);
            setTranslationX(0);
            setTranslationY(0);
            return;
        }
        int[] location = new int[2];
        // the view's place on screen without the current translation
        getLocationOnScreen(location);
        // getLocationOnScreen includes the translation, so it is taken off to get the laid-out
        // position; the scale does not move the corner because the pivot is 0, 0.
        float baseX = location[0] - getTranslationX();
        float baseY = location[1] - getTranslationY();
        // Example: a 100x100 thumbnail at (50, 400) and a 1000x1500 view laid out at (0, 0) give
        // start scales 0.1 and about 0.067 and start offsets 50 and 400; at fraction 0.5, scaleX
        // is 0.55 and translationX is 25.
        float startScaleX = (float) transformInfo.width / getWidth();
        float startScaleY = (float) transformInfo.height / getHeight();
        float startX = transformInfo.locationX - baseX;
        float startY = transformInfo.locationY - baseY;
        // The pivot is at the top-left corner so the translation alone decides where that corner
        // sits.
        setPivotX(0);
        setPivotY(0);
        setScaleX(startScaleX + (1f - startScaleX) * fraction);
        setScaleY(startScaleY + (1f - startScaleY) * fraction);
        setTranslationX(startX * (1f - fraction));
        setTranslationY(startY * (1f - fraction));
    }

    private void whenLaidOut(final Runnable action) {
        // Already sized: runs now, on the caller's thread.
        if (getWidth() > 0 && getHeight() > 0) {
            action.run();
        } else {
            addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (right - left > 0 && bottom - top > 0) {
                        // Removed before running so the action runs once, on the first layout with
                        // a non-zero size.
                        removeOnLayoutChangeListener(this);
                        action.run();
                    }
                }
            });
        }
    }
}
