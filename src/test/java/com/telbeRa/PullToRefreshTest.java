/*
 * Checks that dragging a PullToRefreshView down far enough reloads its WebView and keeps the
 * header's progress showing until the page reports it has finished. This is checked on the three
 * tab pages and on WebActivity. pull sends one synthetic touch gesture scaled by screen density,
 * and headerShown reads the header's top margin and progress visibility. Shorter pulls, and pulls
 * made while a refresh is still showing, must not reload.
 */
package com.telbeRa;

import static com.telbeRa.TabsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.*;
import android.webkit.WebView;
import com.telbeRa.activity.TabMainActivity;
import com.telbeRa.view.PullToRefreshView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {

    /** drags down by that many header heights from the top and lets go */
    private static void pull(PullToRefreshView view, float headers) {
        // Gives the drag distance in pixels as headers times 60 dp; for example, 2.5 headers at
        // density 2 is 300 px.
        float drag = headers * 60 * view.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // The gesture is a down at y 10, three moves reaching a quarter, half and all of the drag,
        // and then an up at the end point, with events 10 ms apart.
        float[] ys = {10, 10 + drag / 4, 10 + drag / 2, 10 + drag, 10 + drag};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, actions[i], 100, ys[i], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        // Runs whatever the release posted, such as the reload, before the caller asserts.
        idle();
    }

    private static boolean headerShown(PullToRefreshView view) {
        View header = view.getChildAt(0);
        // The header counts as shown only when its top margin is non-negative and its progress
        // view is visible.
        return ((ViewGroup.MarginLayoutParams) header.getLayoutParams()).topMargin >= 0
                && header.findViewById(R.id.pull_to_refresh_progress).getVisibility() == View.VISIBLE;
    }

    private static void pullReloadsUntilLoaded(Activity page, int refreshId, int webId) {
        PullToRefreshView view = page.findViewById(refreshId);
        WebView web = page.findViewById(webId);
        int reloads = shadowOf(web).getReloadInvocations();
        pull(view, 2.5f);
        assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());
        assertTrue(headerShown(view));
        // A page start alone must keep the header showing; only onPageFinished should hide it.
        client(web).onPageStarted(web, "http://shop.example/", null);
        assertTrue(headerShown(view));
        client(web).onPageFinished(web, "http://shop.example/");
        assertFalse(headerShown(view));
    }

    @Test
    public void pullingDownPastTheHeaderReloadsEachPageUntilItFinishes() {
        TabsTest.logIn();
        TabMainActivity main = TabsTest.start();
        pullReloadsUntilLoaded(main, R.id.home_refreshView, R.id.home_webView);
        click(main, R.id.tabMain_tab_orderLayout);
        pullReloadsUntilLoaded(main, R.id.order_refreshView, R.id.order_webView);
        click(main, R.id.tabMain_tab_userLayout);
        pullReloadsUntilLoaded(main, R.id.user_refreshView, R.id.user_webView);
        // The web page in WebActivity is checked the same way, opened through WebActivityTest's
        // helper.
        pullReloadsUntilLoaded(WebActivityTest.open(WebActivityTest.PRODUCT), R.id.web_refreshView, R.id.web_webView);
    }

    @Test
    public void shortPullOrPullWhileRefreshingDoesNotReload() {
        TabMainActivity main = TabsTest.start();
        PullToRefreshView view = main.findViewById(R.id.home_refreshView);
        WebView web = main.findViewById(R.id.home_webView);
        // 1.5 headers is expected to fall short of the reload threshold, which this test places
        // between 1.5 and 2.5.
        pull(view, 1.5f);
        assertEquals(0, shadowOf(web).getReloadInvocations());
        assertFalse(headerShown(view));
        pull(view, 2.5f);
        // The second pull comes while the first refresh is still showing, since no onPageFinished
        // has arrived, so the reload count stays at one.
        pull(view, 2.5f);
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertTrue(headerShown(view));
    }
}
