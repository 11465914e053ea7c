/*
 * Checks sharing from a product page in WebActivity. The page hands over a share link, the share
 * button asks the server for share copy, and a panel of platforms opens with that copy. Requests
 * are read back from the server's record of the last parameters sent to /app/share/copies. What
 * reached the share SDK is read from UMSocialService's static fields, which clearShare resets
 * after each test. The request signature is compared with an MD5 computed here.
 */
package com.telbeRa;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import com.telbeRa.activity.WebActivity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.BaseShareContent;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;

public class ShareCopiesTest extends ShopStandInBase {
    private static final String PRODUCT_PAGE =
            "http://shop.example:8083/yggGroupPurchaseApp/product/productInfo?mwebGroupProductId=42";
    private WebActivity web;
    private WebView webView;
    private WebViewClient client;

    @After
    public void clearShare() {
        UMSocialService.lastPlatform = null;
        UMSocialService.lastContent = null;
    }

    private void open() {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", PRODUCT_PAGE);
        web = Robolectric.buildActivity(WebActivity.class, it).setup().get();
        webView = web.findViewById(R.id.web_webView);
        client = shadowOf(webView).getWebViewClient();
    }

    /** the page hands over a share link, then the user taps share */
    private Map<String, String> share(String link) {
        // With a null link the handover is skipped, so the share button relies on the link handed
        // over earlier.
        if (link != null) {
            assertTrue(client.shouldOverrideUrlLoading(webView, link));
        }
        web.findViewById(R.id.web_share).performClick();
        idle();
        // Reads what the most recent copy request sent; the test relies on this click having made
        // one.
        return server.lastParams("/app/share/copies");
    }

    private static PopupWindow panel() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void productLinkOpensPanelWithStandInCopy() {
        app.setAccountId("100042");
        app.setLogin(true);
        open();
        Map<String, String> sent = share("ggt://share/copies/product/42");
        // A product link is expected to send type 1, the id from the link's last path segment, and
        // the logged-in account.
        assertEquals("1", sent.get("type"));
        assertEquals("42", sent.get("id"));
        assertEquals("100042", sent.get("accountId"));
        assertTrue(panel().isShowing());

        panel().getContentView().findViewById(R.id.share_weixin).performClick();
        BaseShareContent copy = UMSocialService.lastContent;
        // The title, text, target URL and image that reach the SDK are expected to be the server's
        // copy for product 42.
        assertEquals("好货拼团：商品42", copy.getTitle());
        assertEquals("商品42正在拼团，一起买更便宜", copy.getShareContent());
        assertEquals("http://shop.example:8083/yggGroupPurchaseApp/product/productInfo?mwebGroupProductId=42",
                copy.getTargetUrl());
        assertEquals("http://shop.example:8083/images/share/1/42.png", copy.getShareImage().getImageUrl());
    }

    @Test
    public void refusedCopyWithoutBodyShowsNetworkToast() {
        open();
        // A link with an empty id still sends a request, with an empty id. The test expects a
        // failure toast and no popup window at all.
        assertEquals("", share("ggt://share/copies/product/").get("id"));
        assertEquals("亲，您的网络不给力哦~", ShadowToast.getTextOfLatestToast());
        assertNull(panel());
    }

    @Test
    public void signatureIsMd5OfTheCurrentAccountAndSalt() throws Exception {
        open();
        // When logged out the account id is 0, so the signature is taken over 0 followed by the
        // salt.
        assertEquals(md5("0SIGNATURE_SALT"), share("ggt://share/copies/product/42").get("signature"));
        app.setAccountId("100042");
        // The signature uses the account id at the time of the request, not the one current when
        // the link was handed over.
        assertEquals(md5("100042SIGNATURE_SALT"), share(null).get("signature"));
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        // Signum 1 keeps the digest positive, and %032x pads it to 32 lowercase hex digits,
        // because BigInteger drops leading zeros.
        return String.format("%032x", new BigInteger(1, digest));
    }
}
