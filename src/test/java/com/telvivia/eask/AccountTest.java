package com.telvivia.eask;

import android.app.Activity;

import com.telvivia.eask.session.UserSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AccountTest extends AppTest {
    @Test
    public void phoneLogin() {
        Activity login = AppDriver.signIn("13800138000", "123456");
        System.out.println("token=" + UserSession.token + " nick=" + UserSession.nick + " toast=" + ShadowToast.getTextOfLatestToast());
        Activity next = AppDriver.next();
        System.out.println("next=" + next + " finishing=" + login.isFinishing());
    }
}
