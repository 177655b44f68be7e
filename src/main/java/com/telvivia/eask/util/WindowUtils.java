/*
 * Each call writes alpha into the window's LayoutParams and then hands them back through
 * setAttributes; all four methods end in the same write.
 */
package com.telvivia.eask.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Dims the activity window behind a popup: 1 restores full brightness, smaller values darken it.
 * The other names are aliases used by callers.
 */
public class WindowUtils {

    public static void setWindowAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        // Changing the returned attributes alone does not update the window; setAttributes applies
        // the new alpha.
        activity.getWindow().setAttributes(lp);
    }

    public static void setBackgroundAlpha(Activity activity, float alpha) {
        setWindowAlpha(activity, alpha);
    }

    public static void setAlpha(Activity activity, float alpha) {
        setWindowAlpha(activity, alpha);
    }

    public static void a(Activity activity, float alpha) {
        setWindowAlpha(activity, alpha);
    }
}
