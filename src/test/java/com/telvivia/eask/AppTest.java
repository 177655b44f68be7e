/*
 * Base for the app's Robolectric test classes: one backend per class, started before the first
 * test and stopped after the last, plus a drain of the main looper after each test.
 */
package com.telvivia.eask;

import android.os.Looper;

import backend.Backend;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** Tests of the app's jobs: each class gets its own backend stand-in, which the app's setting points at. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = AppDriver.startBackend();
    }

    /** Runs what a test's last click left posted (ButterKnife re-enables its click listeners that way). */
    @After
    public void finishPostedWork() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
        // Drops the stopped backend's address so it does not carry into the next test class.
        System.clearProperty("eask.server");
    }
}
