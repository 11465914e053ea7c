/*
 * Robolectric tests of the tabbed main screen. They cover how each tab reacts to the login state,
 * which signed page each tab loads, how links inside the tab pages open WebActivity, and how
 * sign-out works. The helpers build activities, drain the main looper and call each WebView's
 * client directly to act as the page. Login state lives in the KplusApplication singleton. A test
 * calls logIn before start when a tab must load its page at once, or between a login request and
 * its result to make that result look like a successful login.
 */
package com.telbeRa;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.*;
import com.telbeRa.activity.*;
import com.telbeRa.common.KplusApplication;
import com.telbeRa.util.MD5Util;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    /**
     * Base address for every expected page URL in this class; WebActivityTest reuses these helpers
     * through a static import.
     */
    static final String PAGES = "http://app.groupbuy.example:8083/yggGroupPurchaseApp/";

    /**
     * Builds the exact URL a tab is expected to load: the signature is the MD5 of the account id
     * followed by the key, and accountId comes after it. For example,
     * signed("user/appGetUserInfo", "123") gives PAGES + "user/appGetUserInfo?signature=" +
     * md5("123" + key) + "&accountId=123". Callers append further parameters, such as "&type=0".
     */
    static String signed(String page, String id) {
        return PAGES + page + "?signature=" + MD5Util.md5(id + "SIGN_KEY_PLACEHOLDER") + "&accountId=" + id;
    }

    static void idle() {
        // Runs every task queued on the main looper, so work that a click or a result posts has
        // taken effect before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Marks the app singleton logged in as account "123", the id that every signed URL in these
     * tests uses.
     */
    static KplusApplication logIn() {
        KplusApplication app = KplusApplication.getInstance();
        app.setLogin(true);
        app.setAccountId("123");
        return app;
    }

    static TabMainActivity start() {
        // setup drives create, start and resume, and idle then runs anything those steps posted.
        TabMainActivity main = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        idle();
        return main;
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static WebViewClient client(WebView web) {
        // The client the activity installed on that WebView; the tests call its callbacks directly
        // instead of loading real pages.
        return shadowOf(web).getWebViewClient();
    }

    /** the page in that WebView follows the link: true when the app handles it */
    static boolean follow(Activity a, int webId, String url) {
        WebView web = a.findViewById(webId);
        return client(web).shouldOverrideUrlLoading(web, url);
    }

    static String loaded(Activity a, int webId) {
        // The last URL passed to loadUrl on that WebView, as Robolectric's shadow recorded it.
        return shadowOf((WebView) a.findViewById(webId)).getLastLoadedUrl();
    }

    static IntentForResult next(Activity from, Class<?> expected) {
        // Takes the oldest activity still unchecked that was started for a result and checks its
        // target class by name; it fails with a NullPointerException when nothing was started.
        IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(expected.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    static boolean selected(Activity a, int id) {
        // A tab layout's selected flag, which these tests read as the tab that is showing.
        return a.findViewById(id).isSelected();
    }

    @Test
    public void loggedOutTabsAskForLoginThenComeBackHomeOrToTheChosenTab() {
        TabMainActivity main = start();
        click(main, R.id.tabMain_tab_orderLayout);
        IntentForResult login = next(main, TopLoginActivity.class);
        // The request code is the tab's tag constant, so the returning result can tell which tab
        // asked for the login.
        assertEquals(TabMainActivity.ORDER_TAG, login.requestCode);
        TopLoginActivity top = Robolectric.buildActivity(TopLoginActivity.class, login.intent).setup().get();
        // Leaving the login entry without logging in; its result code is handed back to the main
        // screen, which is expected to fall back to the home tab.
        top.findViewById(R.id.topLogin_back).performClick();
        shadowOf(main).receiveResult(login.intent, shadowOf(top).getResultCode(), null);
        idle();
        assertTrue(selected(main, R.id.tabMain_tab_indexLayout));
        assertFalse(selected(main, R.id.tabMain_tab_orderLayout));

        click(main, R.id.tabMain_tab_userLayout);
        login = next(main, TopLoginActivity.class);
        assertEquals(TabMainActivity.USER_TAG, login.requestCode);
        // Logging in before the result arrives: even with RESULT_CANCELED the user tab is expected
        // to open and load its signed page, so the choice follows the login state and not the
        // result code.
        logIn();
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(selected(main, R.id.tabMain_tab_userLayout));
        assertFalse(selected(main, R.id.tabMain_tab_indexLayout));
        assertEquals(signed("user/appGetUserInfo", "123"), loaded(main, R.id.user_webView));
    }

    @Test
    public void loggedInOrdersTabLoadsItsSignedPageAtOnce() {
        logIn();
        TabMainActivity main = start();
        click(main, R.id.tabMain_tab_orderLayout);
        // Already logged in, so no login screen is started at all.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertTrue(selected(main, R.id.tabMain_tab_orderLayout));
        assertEquals(signed("user/appMyOrderInfoPage", "123") + "&type=0", loaded(main, R.id.order_webView));
    }

    @Test
    public void tabLinksOpenWebActivityAndHomeListResultReturnsHome() {
        logIn();
        TabMainActivity main = start();
        // The same product link is followed from each tab, to compare the request codes the tabs
        // use.
        String product = PAGES + "product/productInfo?mwebGroupProductId=42";
        assertTrue(follow(main, R.id.home_webView, product));
        IntentForResult web = next(main, WebActivity.class);
        assertEquals(product, web.intent.getStringExtra("url"));
        // A negative request code means Android returns no result to the home tab.
        assertTrue(web.requestCode < 0);

        click(main, R.id.tabMain_tab_userLayout);
        assertTrue(follow(main, R.id.user_webView, product));
        assertTrue(next(main, WebActivity.class).requestCode < 0);
        // The user tab uses request code 0 for an order-list link but a negative one for a product
        // link.
        assertTrue(follow(main, R.id.user_webView, PAGES + "user/myOrderInfoPage?type=1"));
        assertEquals(0, next(main, WebActivity.class).requestCode);

        click(main, R.id.tabMain_tab_orderLayout);
        assertTrue(follow(main, R.id.order_webView, product));
        web = next(main, WebActivity.class);
        // From the order tab, even a product link is started with request code 0, so its result
        // comes back.
        assertEquals(0, web.requestCode);
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web.intent).setup().get();
        // In WebActivity the home-list link sets result 1 and finishes (see WebActivityTest);
        // passing that result to the main screen switches it to the home tab.
        follow(page, R.id.web_webView, PAGES + "product/appHomeList");
        shadowOf(main).receiveResult(web.intent, shadowOf(page).getResultCode(), null);
        idle();
        assertTrue(selected(main, R.id.tabMain_tab_indexLayout));
        assertFalse(selected(main, R.id.tabMain_tab_orderLayout));
    }

    @Test
    public void signOutLogsOutOpensLoginAndTheNextStartStaysLoggedOut() {
        KplusApplication app = logIn();
        // The account id is also put in the persistent cache, so the WelcomeActivity start at the
        // end would find it if sign-out left it there; the test expects the app to stay logged
        // out.
        app.dbCache.putValue("accountId", "123");
        TabMainActivity main = start();
        click(main, R.id.tabMain_tab_userLayout);
        // A ggt: link is handled by the app, which logs out, resets the account id to "0" and
        // opens the login entry.
        assertTrue(follow(main, R.id.user_webView, "ggt://account/signout"));
        assertFalse(app.isLogin());
        assertEquals("0", app.getAccountId());
        IntentForResult login = next(main, TopLoginActivity.class);
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(selected(main, R.id.tabMain_tab_indexLayout));

        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertFalse(app.isLogin());
    }

    @Test
    public void loginEntryBackClosesAndPhoneLoginOpensLoginScreen() {
        TopLoginActivity back = Robolectric.buildActivity(TopLoginActivity.class).setup().get();
        back.findViewById(R.id.topLogin_back).performClick();
        // Back on the login entry finishes it.
        assertTrue(back.isFinishing());

        TopLoginActivity phone = Robolectric.buildActivity(TopLoginActivity.class).setup().get();
        // Phone login opens LoginActivity and finishes the entry screen.
        phone.findViewById(R.id.topLogin_phoneLo).performClick();
        next(phone, LoginActivity.class);
        assertTrue(phone.isFinishing());
    }
}
