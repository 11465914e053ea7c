/*
 * Checks the launch path. The launcher intent names WelcomeActivity, and after 1300 ms of
 * main-looper time it has started TabMainActivity. Once that screen's posted work has run, its
 * home WebView must have loaded the home list URL signed with the MD5 of the account id followed
 * by the sign key, and the index tab must be selected.
 */
package com.telbeRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.telbeRa.activity.TabMainActivity;
import com.telbeRa.activity.WelcomeActivity;
import com.telbeRa.util.MD5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherReachesHomeTabWithSignedUrl() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(WelcomeActivity.class, launch).setup();

        // Advances the main looper by 1300 ms so that the splash's delayed start runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(TabMainActivity.class.getName(), next.getComponent().getClassName());
        TabMainActivity main = Robolectric.buildActivity(TabMainActivity.class, next).setup().get();
        // Runs the main thread's pending work before the screen's state is checked.
        shadowOf(Looper.getMainLooper()).idle();

        WebView web = main.findViewById(R.id.home_webView);
        // "0" is KplusApplication's accountId before any login. It appears both as the prefix of
        // the signed text and as the accountId parameter.
        assertEquals("http://app.groupbuy.example:8083/yggGroupPurchaseApp/product/appHomeList?signature="
                + MD5Util.md5("0SIGN_KEY_PLACEHOLDER") + "&accountId=0", shadowOf(web).getLastLoadedUrl());
        assertTrue(main.findViewById(R.id.tabMain_tab_indexLayout).isSelected());
    }
}
