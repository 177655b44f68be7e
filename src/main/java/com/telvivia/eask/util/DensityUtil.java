/*
 * Every dp-to-px conversion adds 0.5 before the int cast to round, and pxToDp divides by the
 * density with the same rounding.
 */
package com.telvivia.eask.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * dp/px conversions. Callers use several names for the same conversion; each one hands on to
 * toPx. The forms without a Context use the system display metrics.
 */
public class DensityUtil {

    private static int toPx(DisplayMetrics dm, float dp) {
        // For example, 10 dp at density 2.75 is 27.5, plus 0.5 is 28.0, giving 28 px. For negative
        // input the cast truncates towards zero, so -3 dp gives -7.
        return (int) (dp * dm.density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return toPx(context.getResources().getDisplayMetrics(), dp);
    }

    public static int dpToPx(float dp) {
        return toPx(Resources.getSystem().getDisplayMetrics(), dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dipToPx(float dp) {
        return dpToPx(dp);
    }

    public static int pxToDp(Context context, int px) {
        // For example, 28 px at density 2.75 is about 10.18, which rounds to 10.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
