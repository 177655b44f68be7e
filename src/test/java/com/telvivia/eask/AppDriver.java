/*
 * Test helper that runs the app's screens on Robolectric's paused main looper and moves through
 * them the way a user would. Screens are opened by building the activity each started intent
 * names, and the looper clock is advanced by hand between steps. settle ties the looper to
 * OkHttp's dispatcher, so a click only returns once the app's HTTP calls have finished. Text
 * reading and PNG capture let tests check what is on a screen.
 */
package com.telvivia.eask;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Backend;

import com.telvivia.eask.activity.BeforeLoginActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Drives the app as Android would under Robolectric: the launcher intent, then each screen it starts. */
public final class AppDriver {
    /**
     * Only static helpers, so no instances.
     */
    private AppDriver() {
    }

    /** Starts the backend stand-in in this process and points the app's "eask.server" setting at it. */
    public static Backend startBackend() throws Exception {
        Backend backend = Backend.start(0);
        System.setProperty("eask.server", backend.url());
        return backend;
    }

    /** Starts the manifest's launcher activity. */
    public static Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /** Creates, starts and resumes the activity that an intent names. */
    public static Activity start(Intent intent) {
        try {
            // Needs an explicit component. A null intent or component throws NullPointerException,
            // and asSubclass throws ClassCastException if the class is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start, postCreate and resume, and makes
            // it visible.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            idle(Duration.ofMillis(100));
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the main looper run for up to max and opens the next screen that the app starts, or null. */
    public static Activity follow(Activity from, Duration max) {
        // Checks once every 250 ms of looper time, up to and including max. For max 1 s that is
        // checks at 0, 250, 500, 750 and 1000 ms before null is returned.
        for (long waited = 0; waited <= max.toMillis(); waited += 250) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return start(next);
            }
            idle(Duration.ofMillis(250));
        }
        return null;
    }

    /**
     * On a paused looper this moves the looper's clock forward and runs every task that falls due,
     * without any real waiting.
     */
    public static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /**
     * Runs the main looper, 100 ms of its clock a step, until the app's HTTP calls have come back and nothing
     * new happened for half a second (at most 15 s of real time).
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 15000;
        // quiet counts non-busy steps in a row, and any busy step resets it to 0. Five quiet steps
        // of 100 ms make the half second. The 15 s limit is measured in wall-clock time, not
        // looper time.
        for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // OkHttp calls run on their own threads in real time, so the 25 ms sleep below gives
            // them time to finish. Their callbacks arrive on the looper, which leaves it not idle
            // until a later step runs them.
            boolean busy = OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() > 0
                    || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Clicks the view with this id, then lets the app settle. */
    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null) {
            // Turns the id into its resource name so the failure message is readable.
            throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
        }
        view.performClick();
        settle();
    }

    /** Types text into the EditText with this id. */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Throws NullPointerException if the id is missing and ClassCastException if the view is not a
     * TextView.
     */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The next screen the app started, opened, or null. */
    public static Activity next() {
        // getNextStartedActivity removes the intent it returns, so each started screen is opened
        // only once across next and follow.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : start(next);
    }

    /** Signs in through the app's own login screen with a phone and password, and returns that screen. */
    public static Activity signIn(String phone, String password) {
        // click settles before returning, so the login request has completed. Whatever screen it
        // started can then be opened with next().
        Activity login = start(new Intent(RuntimeEnvironment.getApplication(), BeforeLoginActivity.class));
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_pwd, password);
        click(login, R.id.tv_login);
        return login;
    }

    /** The text of every shown TextView on the activity's window, in layout order. */
    public static List<String> visibleText(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // isShown is false when this view or any ancestor is hidden, so the whole subtree is
        // skipped.
        if (!view.isShown()) {
            return;
        }
        // Parents are read before children, in child order, which gives layout order.
        // getGlobalVisibleRect is false for a view clipped entirely out of the window.
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Before layout the window can measure 0 by 0, and createBitmap rejects zero sizes, so
        // each side is at least 1.
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file's path must have a parent directory, since getParentFile() is null for a bare
        // name.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
