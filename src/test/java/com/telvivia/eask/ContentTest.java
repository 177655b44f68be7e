package com.telvivia.eask;

import android.app.Activity;
import android.content.Intent;

import com.telvivia.eask.activity.MainActivity;
import com.telvivia.eask.session.UserSession;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ContentTest extends AppTest {
    @Test
    public void probe() {
        AppDriver.signIn("13800138000", "123456");
        AppDriver.next();
        Activity main = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        AppDriver.settle();
        System.out.println("MAIN " + AppDriver.visibleText(main));
        AppDriver.click(main, R.id.tv_tool_zsk);
        Activity baike = AppDriver.next();
        AppDriver.settle();
        System.out.println("BAIKE " + baike + " " + AppDriver.visibleText(baike));
    }
}
