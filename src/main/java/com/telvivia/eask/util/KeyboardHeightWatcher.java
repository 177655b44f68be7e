/*
 * Watches an activity window's visible display height on every global layout pass, reporting large
 * drops as the keyboard showing and large rises as it hiding, each with the height difference. The
 * layout listener compares each new visible frame against the last accepted height kept in a
 * field. watch() builds the watcher and attaches the listener in one step; it is the only way to
 * set the listener, because setListener is private.
 */
package com.telvivia.eask.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardHeightWatcher {
    private KeyboardListener listener;
    /**
     * Last accepted visible height in pixels; 0 means no layout pass has been seen yet.
     */
    int lastVisibleHeight;
    private View decorView;

    public interface KeyboardListener {
        void onKeyboardShown(int keyboardHeight);

        void onKeyboardHidden(int keyboardHeight);
    }

    public KeyboardHeightWatcher(Activity activity) {
        this.decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        Rect rect = new Rect();
                        decorView.getWindowVisibleDisplayFrame(rect);
                        int visibleHeight = rect.height();

                        // A change of more than 200px in the visible height is taken as the keyboard showing or hiding
                        if (lastVisibleHeight == 0) {
                            // The first layout pass only seeds the baseline and fires no event,
                            // since there is nothing to compare with yet.
                            lastVisibleHeight = visibleHeight;
                        } else if (lastVisibleHeight != visibleHeight) {
                            // Example: baseline 1800 and new height 1000 give 800 > 200, so
                            // onKeyboardShown(800) fires and the baseline becomes 1000. A shift of
                            // 200 or less leaves the baseline unchanged, so later heights are
                            // still measured against the older value.
                            if (lastVisibleHeight - visibleHeight > 200) {
                                if (listener != null) {
                                    listener.onKeyboardShown(lastVisibleHeight - visibleHeight);
                                }
                                lastVisibleHeight = visibleHeight;
                            } else if (visibleHeight - lastVisibleHeight > 200) {
                                if (listener != null) {
                                    listener.onKeyboardHidden(visibleHeight - lastVisibleHeight);
                                }
                                lastVisibleHeight = visibleHeight;
                            }
                        }
                    }
                });
    }

    private void setListener(KeyboardListener listener) {
        this.listener = listener;

    }

    public static void watch(Activity activity,KeyboardListener keyboardListener) {
        new KeyboardHeightWatcher(activity).setListener(keyboardListener);
    }
}
