/*
 * Drives the app from its launcher under Robolectric at a fixed 360x640dp xhdpi screen and prints
 * what appears; it asserts nothing. backend() starts the server once before start() runs. start()
 * launches, lets AppDriver.follow wait for each change of screen, and passes every screen reached
 * to show(). The guide branch runs only when the followed screen has both a ViewPager viewpager
 * and tv_tiyan; a second launch then shows where a repeat start leads.
 */
package com.telvivia.eask;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/**
 * The README's start command: starts the app from its launcher under Robolectric, lets the splash count down,
 * walks through the guide on the first start, starts it again, and prints each screen's text with a screenshot
 * in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    /**
     * Screenshot counter; show() pre-increments it, so files are numbered 1, 2, 3 in the order the
     * screens are shown.
     */
    private int shown;

    @BeforeClass
    public static void backend() throws Exception {
        AppDriver.startBackend();
    }

    @Test
    public void start() throws Exception {
        Activity screen = AppDriver.launch();
        show(screen);
        screen = AppDriver.follow(screen, Duration.ofSeconds(15));
        show(screen);
        if (screen != null && screen.findViewById(R.id.viewpager) instanceof ViewPager
                && screen.findViewById(R.id.tv_tiyan) != null) {
            ViewPager pager = screen.findViewById(R.id.viewpager);
            // Starts at 1 because page 0 is already current: with four pages it sets items 1, 2
            // and 3, idling half a second after each.
            for (int i = 1; i < pager.getAdapter().getCount(); i++) {
                pager.setCurrentItem(i);
                AppDriver.idle(Duration.ofMillis(500));
            }
            show(screen);
            screen.findViewById(R.id.tv_tiyan).performClick();
            screen = AppDriver.follow(screen, Duration.ofSeconds(5));
            show(screen);
        }
        System.out.println("== second start");
        screen = AppDriver.launch();
        show(screen);
        show(AppDriver.follow(screen, Duration.ofSeconds(15)));
    }

    private void show(Activity screen) throws Exception {
        // follow may yield no screen, which is printed instead of failing so the rest of the walk
        // still runs.
        if (screen == null) {
            System.out.println("(no screen)");
            return;
        }
        AppDriver.idle(Duration.ofMillis(500));
        File png = AppDriver.screenshot(screen, new File("target/screens/" + (++shown) + "-"
                + screen.getClass().getSimpleName() + ".png"));
        System.out.println("== " + screen.getClass().getSimpleName() + " (" + png + ")");
        for (String line : AppDriver.visibleText(screen)) {
            System.out.println("   " + line);
        }
    }
}
