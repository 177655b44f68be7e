/*
 * Shows a full-screen, non-focusable loading popup with an animated GIF over an activity and dims
 * the window while it is up. Only one popup exists at a time, held in the static popupWindow,
 * which showLoading replaces and dismissLoading closes. The dim is undone by the dismiss listener,
 * so every path that closes the popup restores full alpha.
 */
package com.telvivia.eask.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;

import com.telvivia.eask.R;
import com.telvivia.eask.control.GivView.GifView;

public class LoadingPopup {

    /**
     * Shared across all activities, and it still holds the last popup after that popup is
     * dismissed.
     */
    static PopupWindow popupWindow;

    /**
     * The activity argument is not used; whatever popup was shown last is dismissed.
     */
    public static void dismissLoading(Activity activity) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public static void showLoading(final Activity activity) {
        if (activity != null) {
            ToastUtil.cancelToast();
            // 70 dp in pixels, used for both GIF sides.
            int height = DensityUtil.dpToPx(activity, 70f);

            LayoutParams lp = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.width = height;
            lp.height = height;
            lp.gravity = Gravity.CENTER;

            ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content);
            // The first child of the content view serves as the anchor, so the activity must
            // already have its content view set.
            View parent = rootView.getChildAt(0);
            View root = LayoutInflater.from(activity).inflate(
                    R.layout.pop_gif_loading, rootView, false);
            //gifView
            GifView gifView = (GifView) root.findViewById(R.id.gif_loading);
            gifView.setGifImage(R.drawable.gif_loading);
            //设置加载的大小，单位像素（px）
            gifView.a(height, height);
            gifView.b();

            //设置布局参数
            gifView.setLayoutParams(lp);

            // Dismissing the old popup runs its listener and resets alpha to 1 before the new dim
            // below, so the new dim is not lost.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            popupWindow = new PopupWindow(root, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // The popup is neither focusable nor outside-touchable, and MATCH_PARENT makes it
            // cover the window, so touches land on the popup rather than the screen beneath.
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(false);

            //设置背景透明度
            WindowUtils.setBackgroundAlpha(activity, 0.8f);

            popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

            // Registered after showing; it restores alpha on the activity this popup was created
            // for.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    //还原透明度
                    WindowUtils.setBackgroundAlpha(activity, 1f);
                }
            });
        }
    }

}
