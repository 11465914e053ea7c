/*
 * Starts WelcomeActivity once and checks its startup work through side effects. The push SDK
 * initializes and an app-start event is recorded, both seen in the shadow log. The account saved
 * in dbCache is restored to memory with login on.
 */
package com.telbeRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telbeRa.activity.WelcomeActivity;
import com.telbeRa.common.KplusApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    private static boolean logged(String tag, String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Matches on the prefix only, since text such as the client id follows it.
            if (item.msg.startsWith(start)) return true;
        }
        return false;
    }

    @Test
    public void startStartsPushReportsVersionAndRestoresSavedAccount() {
        KplusApplication app = KplusApplication.getInstance();
        // The account is saved before setup, because the activity's start is what restores it.
        app.dbCache.putValue("accountId", "42");

        Robolectric.buildActivity(WelcomeActivity.class).setup();

        assertTrue(logged("PushManager", "initialized, clientid "));
        assertTrue(logged("MobclickAgent", "onEvent AppStart {appVersion=1.0}"));
        assertEquals("42", app.getAccountId());
        assertTrue(app.isLogin());
    }
}
