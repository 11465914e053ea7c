/*
 * Checks the share panel on the home tab of TabMainActivity. Tapping share fetches the server's
 * copy for the home page and opens a popup. Its buttons post the copy through UMSocialService,
 * copy the link to the clipboard, or close the panel. Each platform button is expected to close
 * the panel and leave its platform and content in the SDK's static fields, which are reset after
 * each test. The window dims while the panel shows, and with the server stopped no panel appears.
 */
package com.telbeRa;

import static com.telbeRa.TabsTest.click;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.widget.PopupWindow;
import com.telbeRa.activity.TabMainActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.BaseShareContent;
import org.junit.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

public class SharePanelTest extends ShopStandInBase {
    // the server's copy for the home page (type 0, id 0)
    private static final String TITLE = "拼团商城";
    private static final String TEXT = "天天拼团，好货低价";
    private static final String LINK = WebActivityTest.SHOP + "product/appHomeList";
    private static final String IMAGE = "http://shop.example:8083/images/share/0/0.png";
    private TabMainActivity main;

    @Before
    public void startTabs() {
        main = TabsTest.start();
    }

    @After
    public void clearShare() {
        UMSocialService.lastPlatform = null;
        UMSocialService.lastContent = null;
    }

    private PopupWindow openPanel() {
        click(main, R.id.home_share);
        PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Opening the panel first needs the server's copy, so the helper asserts that the popup
        // ends up showing.
        assertTrue(panel.isShowing());
        return panel;
    }

    private void share(int button, SHARE_MEDIA platform) {
        PopupWindow panel = openPanel();
        panel.getContentView().findViewById(button).performClick();
        // Every platform button must close the panel as well as share.
        assertFalse(panel.isShowing());
        assertEquals(platform, UMSocialService.lastPlatform);
    }

    @Test
    public void everyPlatformPostsTheServersCopy() {
        // These are parallel arrays: the button at each index must share to the platform at the
        // same index.
        int[] buttons = {R.id.share_weixin, R.id.share_pengyouq, R.id.share_qq, R.id.share_qzone};
        SHARE_MEDIA[] platforms = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};
        for (int i = 0; i < buttons.length; i++) {
            share(buttons[i], platforms[i]);
            BaseShareContent post = UMSocialService.lastContent;
            assertEquals(TITLE, post.getTitle());
            assertEquals(TEXT, post.getShareContent());
            assertEquals(LINK, post.getTargetUrl());
            assertEquals(IMAGE, post.getShareImage().getImageUrl());
        }
        // Sina is checked apart because its text is expected to be the title and link joined by a
        // space, not the plain copy text.
        share(R.id.share_sina, SHARE_MEDIA.SINA);
        assertEquals(TITLE + " " + LINK, UMSocialService.lastContent.getShareContent());
        assertEquals(IMAGE, UMSocialService.lastContent.getShareImage().getImageUrl());
    }

    @Test
    public void copyPutsTheLinkOnTheClipboard() {
        openPanel().getContentView().findViewById(R.id.share_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard should hold the same link the platforms share as their target URL.
        assertEquals(LINK, clipboard.getText().toString());
        assertEquals("已经复制到剪切板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void windowDimsWhileOpenAndATapOutsideTheButtonsCloses() {
        PopupWindow panel = openPanel();
        // Alpha is 0.4 while the panel is open and back to 1 once it closes, compared as floats
        // with a small tolerance.
        assertEquals(0.4f, main.getWindow().getAttributes().alpha, 0.001f);
        // A click on the content view itself, outside every button, closes the panel.
        panel.getContentView().performClick();
        assertFalse(panel.isShowing());
        assertEquals(1f, main.getWindow().getAttributes().alpha, 0.001f);
    }

    @Test
    public void noAnswerShowsTheNetworkToastAndNoPanel() {
        server.stop();
        // With no server to answer, the copy request fails, a toast shows, and no popup window is
        // ever created.
        click(main, R.id.home_share);
        assertEquals("亲，您的网络不给力哦~", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }
}
