package com.telvivia.eask;

import android.app.Activity;
import android.content.Intent;

import com.telvivia.eask.activity.MainActivity;
import com.telvivia.eask.session.UserSession;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MessagesTest extends AppTest {
    @Test
    public void probe() {
        Activity login = AppDriver.signIn("13800138000", "123456");
        Activity after = AppDriver.next();
        System.out.println("after=" + after + " token=" + UserSession.token);
        MainActivity main = (MainActivity) (after instanceof MainActivity ? after : AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)));
        AppDriver.settle();
        main.findViewById(R.id.rb_my).performClick();
        AppDriver.settle();
        main.findViewById(R.id.rl_publish).performClick();
        Activity mine = AppDriver.next();
        AppDriver.settle();
        System.out.println("mine=" + mine);
        for (String s : AppDriver.visibleText(mine)) System.out.println("  " + s);
        System.out.println("toast=" + ShadowToast.getTextOfLatestToast());
    }
}
