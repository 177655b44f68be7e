package com.telvivia.eask;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.telvivia.eask.activity.MainActivity;
import com.telvivia.eask.fragment.GuangChangFragment;
import com.telvivia.eask.session.UserSession;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ForumTest extends AppTest {
    @Test
    public void probe() {
        AppDriver.signIn("13800138000", "123456");
        AppDriver.next();
        System.out.println("token=" + UserSession.token);
        MainActivity main = (MainActivity) AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        AppDriver.settle();
        main.findViewById(R.id.rb_bbs).performClick();
        AppDriver.settle();
        for (String s : AppDriver.visibleText(main)) System.out.println("  " + s);
        System.out.println("toast=" + ShadowToast.getTextOfLatestToast());
    }
}
