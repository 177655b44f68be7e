/*
 * Checks start-up under Robolectric. A first launch goes from the splash screen to the guide,
 * whose last page leads to the main screen. A second launch in the same test skips the guide, so
 * whatever the first run records outlives that launch.
 */
package com.telvivia.eask;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.telvivia.eask.activity.GuideActivity;
import com.telvivia.eask.activity.MainActivity;
import com.telvivia.eask.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstStartShowsGuideThenMainAndNextStartGoesStraightToMain() {
        Activity splash = AppDriver.launch();
        assertTrue(splash instanceof SplashActivity);
        Activity guide = AppDriver.follow(splash, Duration.ofSeconds(15));
        assertTrue(String.valueOf(guide), guide instanceof GuideActivity);
        ViewPager pager = guide.findViewById(R.id.viewpager);
        // Jumps to the last guide page, where the start button is tapped; the short idle lets the
        // page change finish first.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        AppDriver.idle(Duration.ofMillis(500));
        guide.findViewById(R.id.tv_tiyan).performClick();
        Activity main = AppDriver.follow(guide, Duration.ofSeconds(5));
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        assertTrue(guide.isFinishing());

        Activity again = AppDriver.follow(AppDriver.launch(), Duration.ofSeconds(15));
        assertEquals(MainActivity.class, again.getClass());
    }
}
