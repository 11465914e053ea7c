/*
 * Follows pay links from a product page in WebActivity through order creation on the shop server
 * to the WeChat and Alipay SDK classes. Static setters fix the outcome of each SDK call, and
 * resetPayments puts them back after each test. A paid order is expected to load a signed result
 * page into the web view. An unpaid, pending or refused order should leave PRODUCT as the last
 * loaded URL. click feeds a link to the page's WebViewClient and waits for the threads it starts;
 * payWeixin adds the round trip through WXPayEntryActivity.
 */
package com.telbeRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.telbeRa.activity.WebActivity;
import com.telbeRa.common.KplusApplication;
import com.telbeRa.util.MD5Util;
import com.telbeRa.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/** Pay links in WebActivity, WeChat Pay and Alipay. */
public class PaymentTest extends ShopStandInBase {
    private static final String PAGE = "http://shop.example:8083/yggGroupPurchaseApp/";
    private static final String PRODUCT = PAGE + "product/productInfo?mwebGroupProductId=42";
    private static final String ACCOUNT = "123456";
    /**
     * This is the query the app is expected to append to result pages: the MD5 of the account id
     * followed by the salt, then the account id itself.
     */
    private static final String SIGNED = "?signature=" + MD5Util.md5(ACCOUNT + "YOUR_SIGN_SALT") + "&accountId=" + ACCOUNT;

    private ActivityController<WebActivity> web;

    @Before
    public void openProductPage() {
        KplusApplication.getInstance().setLogin(true);
        KplusApplication.getInstance().setAccountId(ACCOUNT);
        // Every test starts logged in as ACCOUNT on the product page, so PRODUCT is the baseline
        // that the unpaid cases compare against.
        web = Robolectric.buildActivity(WebActivity.class, new Intent(app, WebActivity.class).putExtra("url", PRODUCT)).setup();
    }

    @After
    public void resetPayments() {
        // Resets the static SDK switches to the values unpaidPaymentsStayOnThePage relies on as
        // unpaid outcomes, so a paid setting from one test never reaches the next.
        WXAPIFactory.setWXAppInstalled(false);
        WXAPIFactory.setPayErrCode(-2);
        PayTask.setResultStatus("6001");
    }

    @Test
    public void paidWeixinPayOpensTeamPage() {
        WXAPIFactory.setWXAppInstalled(true);
        WXAPIFactory.setPayErrCode(0);
        // The link's path parts 42/1/2/7 should arrive at the server as the product id, payType,
        // buyType and addressId, as the assertions below check one by one.
        payWeixin("ggt://pay/42/1/2/7");

        Map<String, String> order = server.lastParams("/app/order/appAddOrder");
        assertEquals("42", order.get("mwebGroupProductId"));
        assertEquals("1", order.get("payType"));
        assertEquals("2", order.get("buyType"));
        assertEquals("7", order.get("addressId"));
        assertEquals(ACCOUNT, order.get("accountId"));
        // The server generates the order id, so only its digits are matched; the rest of the URL
        // is quoted so that it matches literally.
        assertTrue(lastUrl(), Pattern.matches(Pattern.quote(PAGE + "product/appTeamInfo" + SIGNED + "&orderId=")
                + "\\d+" + Pattern.quote("&mwebGroupProductId=42"), lastUrl()));
    }

    @Test
    public void paidAlipayOpensMyOrdersPage() {
        PayTask.setResultStatus("9000");
        click("ggt://pay/42/2/1/7");

        assertEquals("2", server.lastParams("/app/order/appAddOrder").get("payType"));
        assertEquals(PAGE + "user/appMyOrderInfoPage" + SIGNED + "&type=2", lastUrl());
        // Unlike the WeChat path, no activity is expected to start for an Alipay payment.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void unpaidPaymentsStayOnThePage() {
        WXAPIFactory.setWXAppInstalled(true);
        // With WeChat installed and the reset error code, the order is placed but the page does
        // not change.
        payWeixin("ggt://pay/42/1/2/7");
        assertEquals(PRODUCT, lastUrl());

        // With the reset Alipay status no toast shows; with status 8000 a toast appears, but the
        // page still stays.
        click("ggt://pay/42/2/1/7");
        assertEquals(PRODUCT, lastUrl());
        assertNull(ShadowToast.getTextOfLatestToast());

        PayTask.setResultStatus("8000");
        click("ggt://pay/42/2/1/7");
        assertEquals("支付结果确认中", ShadowToast.getTextOfLatestToast());
        assertEquals(PRODUCT, lastUrl());
    }

    @Test
    public void refusedOrderShowsServerMessageAndPaysNothing() {
        // With account id 0, the test expects the server to refuse the order. The toast text comes
        // from the server's reply, the dialog is no longer showing, and no payment activity
        // starts.
        KplusApplication.getInstance().setAccountId("0");
        WXAPIFactory.setWXAppInstalled(true);
        click("ggt://pay/42/1/2/7");

        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(PRODUCT, lastUrl());
    }

    /** pay link → order → WeChat answers at WXPayEntryActivity → WebActivity resumes */
    private void payWeixin(String link) {
        click(link);
        // WeChat's answer arrives as a started WXPayEntryActivity intent, and building the
        // activity from it must end with that activity finishing straight away.
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        // The web activity is paused while the entry activity runs and resumed after it, as when
        // another screen covers it. The idle then runs whatever resuming posted.
        web.pause();
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get().isFinishing());
        web.resume();
        idle();
    }

    /** the link as the page follows it; waits for the threads it starts (Alipay pays on its own) */
    private void click(String link) {
        // Threads alive before the click are recorded, so only the ones started by the link are
        // joined, each for at most five seconds.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        WebView view = web.get().findViewById(R.id.web_webView);
        // shouldOverrideUrlLoading must claim the link; if it returned false, the web view would
        // try to load the link as a page.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link));
        idle();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Daemon threads are not waited on.
            if (!thread.isDaemon() && !before.contains(thread)) {
                try {
                    thread.join(5000);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        // The second idle runs what the joined threads posted back to the main looper.
        idle();
    }

    private String lastUrl() {
        return shadowOf((WebView) web.get().findViewById(R.id.web_webView)).getLastLoadedUrl();
    }

}
