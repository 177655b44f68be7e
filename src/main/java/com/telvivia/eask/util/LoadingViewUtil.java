/*
 * Adds in-place loading and load-error overlays to any ViewGroup. Each overlay is found by its
 * view tag, inflated and added only the first time, then just toggled between VISIBLE and GONE.
 * Repeated calls therefore reuse one child instead of stacking copies. The two overlays are
 * independent, so showing one does not hide the other.
 */
package com.telvivia.eask.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.telvivia.eask.R;
import com.telvivia.eask.control.GivView.GifView;

public class LoadingViewUtil {

    /**
     * Marks the loading overlay; findViewWithTag relies on this tag being unique within the
     * parent.
     */
    private static final String TAG = "TAG_LOADING";

    private static final String TAG_ERROR = "TAG_LOAD_ERR";

    public static void showLoading(Context context, ViewGroup parent) {

        // findViewWithTag also searches descendants; the cast requires the root of common_loading
        // to be a LinearLayout.
        LinearLayout view = (LinearLayout) parent.findViewWithTag(TAG);

        if (view == null) {
            view = (LinearLayout) LayoutInflater.from(context).inflate(
                    R.layout.common_loading, parent, false);
            view.setTag(TAG);

            // 70 dp in pixels, used as the GIF's width and height.
            int height = DensityUtil.dpToPx(context, 70f);

            LayoutParams lp = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            lp.width = height;
            lp.height = height;

            //gifView
            GifView gifView = (GifView) view.findViewById(R.id.gif_loading);
            gifView.setGifImage(R.drawable.gif_loading);
            //设置加载的大小，单位像素（px）
            gifView.a(height, height);
            gifView.b();

            //设置布局参数
            gifView.setLayoutParams(lp);

            // Added only on first use, after the GIF is set up.
            parent.addView(view);
        }
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Hides without removing, so a later showLoading reuses the same view; does nothing if
     * showLoading was never called.
     */
    public static void hideLoading(ViewGroup parent) {

        LinearLayout view = (LinearLayout) parent.findViewWithTag(TAG);

        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public static void showLoadError(Context context, ViewGroup parent) {

        LinearLayout view = (LinearLayout) parent.findViewWithTag(TAG_ERROR);

        if (view == null) {
            // The root of common_loaderr must be a LinearLayout for this cast.
            view = (LinearLayout) LayoutInflater.from(context).inflate(
                    R.layout.common_loaderr, parent, false);
            view.setTag(TAG_ERROR);
            parent.addView(view);
        }
        view.setVisibility(View.VISIBLE);
    }

    /**
     * No effect if the error view was never added.
     */
    public static void hideLoadError(ViewGroup parent) {

        LinearLayout view = (LinearLayout) parent.findViewWithTag(TAG_ERROR);

        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }
}
