/*
 * Robolectric tests of the single-page web screen. Each test opens WebActivity on a URL passed in
 * the "url" extra, then drives the page's WebViewClient to check the share button, the ggt: links
 * for share and login, tel and apk links, back handling, the error view and the loading dialog.
 * ShopStandInBase supplies the `server` field, whose lastParams gives the parameters last sent to
 * a path. The TabsTest helpers come in through a static import. Login state is read from the
 * KplusApplication singleton, which logIn sets.
 */
package com.telbeRa;

import static com.telbeRa.TabsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.view.*;
import android.webkit.*;
import com.telbeRa.activity.*;
import com.telbeRa.common.KplusApplication;
import com.telbeRa.util.MD5Util;
import java.util.Map;
import org.junit.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class WebActivityTest extends ShopStandInBase {
    static final String SHOP = "http://shop.example:8083/yggGroupPurchaseApp/";
    static final String PRODUCT = SHOP + "product/productInfo?mwebGroupProductId=42";



    /**
     * WebActivity loads the URL given in the "url" extra.
     */
    static WebActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", url);
        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        idle();
        return page;
    }

    private static final int WEB = R.id.web_webView;

    /**
     * Expected confirm-order URL for account "123": the signature, then accountId, buyType and the
     * product id. For example, confirm("42", "2") ends with
     * "&accountId=123&buyType=2&mwebGroupProductId=42".
     */
    private static String confirm(String id, String buyType) {
        return SHOP + "order/appConfirmOrder?signature=" + MD5Util.md5("123YOUR_SIGN_SALT")
                + "&accountId=123&buyType=" + buyType + "&mwebGroupProductId=" + id;
    }

    /**
     * Returns the last share request to /app/share/copies as "type/id", for example "1/42". It
     * throws if no such request was made.
     */
    private String asked() {
        Map<String, String> asked = server.lastParams("/app/share/copies");
        return asked.get("type") + "/" + asked.get("id");
    }

    private String sharedCopy(WebActivity page) {
        click(page, R.id.web_share);
        return asked();
    }

    @Test
    public void loadsItsUrlAndShowsShareOnlyOnProductAndTeamPages() {
        // The order list is neither a product page nor a team page, so share starts hidden there.
        String orders = SHOP + "user/appMyOrderInfoPage?type=2";
        WebActivity page = open(orders);
        WebView web = page.findViewById(WEB);
        View share = page.findViewById(R.id.web_share);
        assertEquals(orders, loaded(page, WEB));
        assertEquals(View.INVISIBLE, share.getVisibility());
        // Before each URL a home-list page start hides share again, so each visible check comes
        // from that URL alone.
        for (String url : new String[] {PRODUCT, SHOP + "product/appTeamInfo?orderId=1", SHOP + "product/teamInfo?teamId=7"}) {
            client(web).onPageStarted(web, SHOP + "product/appHomeList", null);
            assertEquals(View.INVISIBLE, share.getVisibility());
            client(web).onPageStarted(web, url, null);
            // The URL is the assertion message, so a failure names the page that left share
            // hidden.
            assertEquals(url, View.VISIBLE, share.getVisibility());
        }
    }

    @Test
    public void ggtShareLinksKeepTheLinkForTheShareButtonOrOpenThePanel() {
        WebActivity page = open(PRODUCT);
        WebView web = page.findViewById(WEB);
        // When a page finishes and no ggt share link has followed, share asks for type 0, id 0.
        client(web).onPageFinished(web, PRODUCT);
        assertEquals("0/0", sharedCopy(page));
        // A product share link sets type 1 with its id for the next share click; a group link sets
        // type 2.
        assertTrue(follow(page, WEB, "ggt://share/copies/product/42"));
        assertEquals("1/42", sharedCopy(page));
        // Starting and finishing a page again drops the kept link, so the next click asks for 0/0
        // once more.
        client(web).onPageStarted(web, PRODUCT, null);
        client(web).onPageFinished(web, PRODUCT);
        assertEquals("0/0", sharedCopy(page));
        assertTrue(follow(page, WEB, "ggt://share/copies/group/9"));
        assertEquals("2/9", sharedCopy(page));

        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The share clicks have opened a panel; it is dismissed so that the check below only
        // passes if the team-info link opens one.
        app.getLatestPopupWindow().dismiss();
        // A team-info share link opens the panel at once and asks for type 2 with the team id.
        assertTrue(follow(page, WEB, "ggt://product/teamInfo/share/7"));
        idle();
        assertTrue(app.getLatestPopupWindow().isShowing());
        assertEquals("2/7", asked());
    }

    @Test
    public void ggtLoginLogsInFirstThenLoadsTheConfirmOrderPage() {
        WebActivity page = open(PRODUCT);
        // From confirm's use, 42 is the product id and 2 the buyType. While logged out the app
        // opens the login entry, and a login that leaves the user logged out keeps the page on
        // PRODUCT.
        assertTrue(follow(page, WEB, "ggt://login/42/2"));
        IntentForResult login = next(page, TopLoginActivity.class);
        shadowOf(page).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertEquals(PRODUCT, loaded(page, WEB));

        assertTrue(follow(page, WEB, "ggt://login/42/2"));
        login = next(page, TopLoginActivity.class);
        // The user is logged in by the time the result arrives, so the confirm-order page loads
        // even though the result is RESULT_CANCELED.
        logIn();
        shadowOf(page).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertEquals(confirm("42", "2"), loaded(page, WEB));

        // Already logged in, so the page loads the confirm order directly and starts no login
        // screen.
        assertTrue(follow(page, WEB, "ggt://login/43/1"));
        assertNull(shadowOf(page).getNextStartedActivityForResult());
        assertEquals(confirm("43", "1"), loaded(page, WEB));
    }

    @Test
    public void telDialsApkDownloadsAndHomeListClosesWithResult1() {
        WebActivity page = open(PRODUCT);
        assertTrue(follow(page, WEB, "tel:010-1234-5678"));
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent keeps only the digits: "010-1234-5678" becomes "tel:01012345678".
        assertEquals("tel:01012345678", dial.getDataString());

        String apk = "http://shop.example:8083/download/shop.apk";
        // An apk link hands the file to DownloadManager, the app keeps the download's id, and the
        // page stays open.
        follow(page, WEB, apk);
        DownloadManager downloads = (DownloadManager) page.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(downloads).getRequest(KplusApplication.getInstance().getApkReference());
        assertNotNull("the download's id is kept", request);
        assertEquals(apk, shadowOf(request).getUri().toString());
        assertFalse(page.isFinishing());

        assertTrue(follow(page, WEB, SHOP + "product/appHomeList"));
        // The home-list link closes the page with result 1, which a tab reads to return home.
        assertEquals(1, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
    }

    @Test
    public void backButtonAndKeyGoBackInHistoryOrClose() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        WebActivity page = open(PRODUCT);
        ShadowWebView web = shadowOf((WebView) page.findViewById(WEB));
        // While the WebView can go back, the back button and the back key each step back once,
        // which makes 2. Once it can't, the button finishes the page.
        web.setCanGoBack(true);
        page.findViewById(R.id.web_back).performClick();
        page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(2, web.getGoBackInvocations());
        assertFalse(page.isFinishing());
        web.setCanGoBack(false);
        page.findViewById(R.id.web_back).performClick();
        assertTrue(page.isFinishing());

        WebActivity keyed = open(PRODUCT);
        // A fresh page whose WebView has no history: the back key finishes it.
        keyed.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(keyed.isFinishing());
    }

    @Test
    public void loadErrorShowsErrorViewAndItsButtonReloads() {
        WebActivity page = open(PRODUCT);
        WebView web = page.findViewById(WEB);
        View err = page.findViewById(R.id.errLoading_lo);
        // A load error shows the error view; its reload button hides the view and reloads once.
        client(web).onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", PRODUCT);
        assertEquals(View.VISIBLE, err.getVisibility());
        page.findViewById(R.id.errLoading_reload).performClick();
        assertEquals(View.GONE, err.getVisibility());
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void loadingDialogShowsOnceHoweverOftenAskedAndHides() {
        WebActivity page = open(PRODUCT);
        // A second request while the dialog is showing opens no second dialog.
        page.showloading(true);
        page.showloading(true);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        page.showloading(false);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
