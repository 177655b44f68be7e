/*
 * Every way of setting an image (bitmap, drawable, resource or URI) ends in initBitmap, which
 * turns the current drawable into a bitmap and wraps it in a clamped BitmapShader on bitmapPaint.
 * updateShaderMatrix fits that shader to the padded content box. It runs after each new image and
 * after each size change, since either one changes the crop. onDraw takes the place of ImageView's
 * own drawing and paints one circle with the shader, so only the part of the bitmap under the
 * circle shows.
 */
package com.telvivia.eask.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image as a circle: the image is centre-cropped to the view and
 * drawn through a circular mask of the view's smaller side.
 */
public class CircleImageView extends ImageView {

    // made on first use: ImageView's constructor already sets an android:src drawable
    private Paint bitmapPaint;
    /**
     * One matrix, reused for every new fit of the shader.
     */
    private final Matrix shaderMatrix = new Matrix();
    /**
     * The bitmap behind shader; for a BitmapDrawable it is that drawable's own bitmap, and it is
     * not recycled here.
     */
    private Bitmap bitmap;
    /**
     * Null whenever there is no image; onDraw then draws nothing.
     */
    private BitmapShader shader;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Runs after super so getDrawable() already returns the new image; the other setters below
        // do the same.
        initBitmap();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        initBitmap();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        initBitmap();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        initBitmap();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size changes the crop scale and offsets, so the same bitmap is refitted.
        updateShaderMatrix();
    }

    private void initBitmap() {
        if (bitmapPaint == null) {
            bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        // A null drawable gives a null bitmap, which clears the shader below.
        bitmap = toBitmap(getDrawable());
        if (bitmap != null) {
            // CLAMP repeats edge pixels past the bitmap, but the centre crop covers the whole
            // content box, so the circle stays on the bitmap.
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            bitmapPaint.setShader(shader);
        } else {
            shader = null;
            bitmapPaint.setShader(null);
        }
        // Fits the new bitmap at once if the view already has a size; otherwise onSizeChanged does
        // it later.
        updateShaderMatrix();
        // Redraw is needed because onDraw reads the shader directly.
        invalidate();
    }

    private Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // Used at its pixel size as it is; the matrix does the scaling later.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        if (w <= 0 || h <= 0) {
            // colour drawables and the like have no size of their own
            w = 2;
            h = 2;
        }
        // ARGB_8888 keeps transparent parts of the drawable transparent.
        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        // Bounds must match the bitmap, or the drawable would draw at whatever bounds it last had.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bm;
    }

    private void updateShaderMatrix() {
        if (shader == null || bitmap == null) {
            return;
        }
        // The content box inside the padding; the crop and the circle in onDraw both use it.
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        // Not laid out yet: the matrix is left alone and onSizeChanged fits it later.
        if (vw <= 0 || vh <= 0) {
            return;
        }
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        // centre crop
        float scale;
        float dx = 0;
        float dy = 0;
        // Cross-multiplied aspect test with no division: true when the bitmap is wider in
        // proportion. Example: bitmap 200x100 in a 100x100 box gives 20000 > 10000, so height
        // decides, scale is 1.0 and dx = (100 - 200) / 2 = -50, which shows the middle 100
        // columns.
        if (bw * vh > vw * bh) {
            scale = (float) vh / bh;
            dx = (vw - bw * scale) * 0.5f;
        } else {
            // Otherwise width decides and the extra height is split evenly; a 100x300 bitmap in
            // 100x100 gives scale 1 and dy = -100.
            scale = (float) vw / bw;
            dy = (vh - bh * scale) * 0.5f;
        }
        // Reset so no earlier scale or translation carries over.
        shaderMatrix.reset();
        shaderMatrix.setScale(scale, scale);
        // postTranslate applies after the scale, so dx, dy and the padding are in view pixels,
        // matching where onDraw puts the circle.
        shaderMatrix.postTranslate(dx + getPaddingLeft(), dy + getPaddingTop());
        shader.setLocalMatrix(shaderMatrix);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // ImageView's own onDraw is never called, so the image is only ever seen through the
        // shader.
        if (shader == null) {
            return;
        }
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        // The radius comes from the smaller side: a 100x80 content box gives a circle of radius 40
        // centred in it, leaving 10 px bare on the left and right.
        float radius = Math.min(vw, vh) / 2f;
        canvas.drawCircle(getPaddingLeft() + vw / 2f, getPaddingTop() + vh / 2f, radius, bitmapPaint);
    }
}
