/*
 * Robolectric tests of WeChat login from both login screens, LoginActivity and TopLoginActivity.
 * When a test calls setWXAppInstalled(true), WXAPIFactory answers a login request by starting
 * WXEntryActivity with a fresh code. The test builds that activity itself from the recorded intent
 * while the login screen is paused, then resumes the screen and checks what it sent to `server`.
 * WXEntryActivity's static fields carry the WeChat profile from the entry activity to the screen.
 * resetWeixin clears those fields and the installed flag after every test.
 */
package com.telbeRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.telbeRa.activity.LoginActivity;
import com.telbeRa.activity.TopLoginActivity;
import com.telbeRa.common.KplusApplication;
import com.telbeRa.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** WeChat login from both login screens. */
public class WeixinLoginTest extends ShopStandInBase {


    /**
     * The installed flag and the profile fields are static, so they are reset after every test to
     * keep one test's state out of the next.
     */
    @After
    public void resetWeixin() {
        WXAPIFactory.setWXAppInstalled(false);
        WXEntryActivity.openid = WXEntryActivity.nickname = WXEntryActivity.headimgurl = WXEntryActivity.unionId = null;
    }

    @Test
    public void loginScreenLogsInWithWeixin() {
        weixinLogin(LoginActivity.class);
    }

    @Test
    public void topLoginScreenLogsInWithWeixin() {
        weixinLogin(TopLoginActivity.class);
    }

    @Test
    public void withoutWeixinBothScreensOnlyToast() {
        // Toasts from both screens add up within one test, so the expected count goes 1, then 2.
        int toasts = 0;
        for (ActivityController<?> screen : bothScreens()) {
            clickWeixin(screen);
            assertEquals(++toasts, ShadowToast.shownToastCount());
            assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
            // `app` comes from the base class; without WeChat no activity may start and no dialog
            // may open.
            assertNull(shadowOf(app).getNextStartedActivity());
            assertNull(ShadowDialog.getLatestDialog());
            assertFalse(screen.get().isFinishing());
        }
        // Neither screen sent a login to the server.
        assertNull(server.lastParams("/app/account/login"));
    }

    @Test
    public void cancelledAuthLeavesBothScreensAsTheyWere() {
        WXAPIFactory.setWXAppInstalled(true);
        for (ActivityController<?> screen : bothScreens()) {
            clickWeixin(screen);
            // The screen shows a waiting dialog as soon as the request goes to WeChat.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // WeChat answers that the user cancelled (or refused) the authorization
            Intent answer = shadowOf(app).getNextStartedActivity()
                    .putExtra("_wxapi_errcode", BaseResp.ErrCode.ERR_USER_CANCEL);
            // Pausing the screen and resuming it afterwards matches leaving for WeChat and coming
            // back; the screen's reaction is checked after the resume.
            screen.pause();
            WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
            idle();
            assertTrue(entry.isFinishing());
            screen.resume();
            idle();

            // A cancelled answer closes the dialog, shows no toast, exchanges no code for a token,
            // sends no login and leaves the app logged out.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertFalse(screen.get().isFinishing());
            assertNull(ShadowToast.getTextOfLatestToast());
        }
        assertNull(server.lastParams("/sns/oauth2/access_token"));
        assertNull(server.lastParams("/app/account/login"));
        assertFalse(KplusApplication.getInstance().isLogin());
    }

    private void weixinLogin(Class<? extends Activity> screenClass) {
        WXAPIFactory.setWXAppInstalled(true);
        ActivityController<?> screen = Robolectric.buildActivity(screenClass).setup();
        clickWeixin(screen);
        // The intent that sendReq started, aimed at WXEntryActivity with a fresh code.
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());

        screen.pause();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        idle();
        assertTrue(entry.isFinishing());
        // By the time the entry activity has finished, the static fields hold the profile it
        // fetched; the openid must match the one sent to /sns/userinfo.
        String openid = WXEntryActivity.openid;
        String unionId = WXEntryActivity.unionId;
        String nickname = WXEntryActivity.nickname;
        String avatar = WXEntryActivity.headimgurl;
        assertEquals(openid, server.lastParams("/sns/userinfo").get("openid"));
        // The union id must be present and different from the openid, so the checks below can tell
        // the two apart.
        assertFalse(unionId.isEmpty() || nickname.isEmpty() || unionId.equals(openid));
        assertTrue(avatar.startsWith("http://"));

        // After the resume the screen posts /app/account/login with type "1" and the four profile
        // values. The app is then logged in with a numeric account id that is also cached under
        // "accountId". The screen shows its success toast, closes the dialog and finishes.
        screen.resume();
        idle();
        Map<String, String> login = server.lastParams("/app/account/login");
        assertEquals("1", login.get("type"));
        assertEquals(unionId, login.get("unionId"));
        assertEquals(openid, login.get("openId"));
        assertEquals(avatar, login.get("wechatImage"));
        assertEquals(nickname, login.get("wechatNickName"));
        KplusApplication kplus = KplusApplication.getInstance();
        assertTrue(kplus.isLogin());
        assertTrue(kplus.getAccountId().matches("\\d+"));
        assertEquals(kplus.getAccountId(), kplus.dbCache.getValue("accountId"));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(screen.get().isFinishing());
    }

    private static ActivityController<?>[] bothScreens() {
        // Two separate screens, each already through setup; the tests run the same steps on both.
        return new ActivityController<?>[] {Robolectric.buildActivity(LoginActivity.class).setup(),
                Robolectric.buildActivity(TopLoginActivity.class).setup()};
    }

    private static void clickWeixin(ActivityController<?> screen) {
        Activity activity = screen.get();
        // The WeChat button has a different id on each screen.
        activity.findViewById(activity instanceof LoginActivity ? R.id.login_weixinLogin : R.id.topLogin_weixinLo)
                .performClick();
        idle();
    }

}
