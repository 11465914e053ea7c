/*
 * Checks login by phone number and SMS code in LoginActivity against the shop server. Sending a
 * code starts a countdown on the verify text. A correct code logs in and stores the account id in
 * dbCache, and WelcomeActivity restores it on the next start. Bad input must be caught before any
 * request is made. A wrong code or an unreachable server must leave the user logged out. Each
 * screen open builds is kept in opened, and closeScreens destroys it after the test.
 */
package com.telbeRa;

import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.widget.EditText;
import android.widget.TextView;

import com.telbeRa.activity.LoginActivity;
import com.telbeRa.activity.WelcomeActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PhoneLoginTest extends ShopStandInBase {
    private static final String NUMBER = "13800138000";
    /**
     * Holds every controller built by open, so each one is destroyed even when a test opens more
     * than one screen.
     */
    private final List<ActivityController<LoginActivity>> opened = new ArrayList<>();
    private LoginActivity login;

    private LoginActivity open() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        opened.add(controller);
        return controller.get();
    }

    /** closes the screens as leaving them does, so no countdown ticks on into later tests */
    @After
    public void closeScreens() {
        for (ActivityController<LoginActivity> controller : opened) {
            controller.destroy();
        }
    }

    private void type(String number, String code) {
        ((EditText) login.findViewById(R.id.login_name)).setText(number);
        ((EditText) login.findViewById(R.id.login_codeEt)).setText(code);
    }

    private TextView sendCode() {
        TextView verify = login.findViewById(R.id.login_verifyTv);
        verify.performClick();
        idle();
        return verify;
    }

    private void clickLogin() {
        login.findViewById(R.id.login_login).performClick();
        idle();
    }

    @Test
    public void codeLoginKeepsAccountAndNextStartRestoresIt() throws Exception {
        login = open();
        type(NUMBER, "");
        TextView verify = sendCode();
        assertEquals("验证码已发送，请注意查收", getTextOfLatestToast());
        // Polls at most 100 times, about two seconds in all, and stops early once the countdown
        // has made the verify text unclickable.
        for (int i = 0; i < 100 && verify.isClickable(); i++) {
            Thread.sleep(20); // the countdown ticks from its Timer thread
            idle();
        }
        assertTrue(verify.getText().toString().endsWith("s后重发"));
        assertFalse(verify.isClickable());

        // The server records the code it issued for the number, and the test reads it back in
        // place of a real SMS.
        String code = server.smsCode(NUMBER);
        type(NUMBER, code);
        clickLogin();
        Map<String, String> sent = server.lastParams("/app/account/login");
        // The login request is expected to carry type 2 together with the number and the code.
        assertEquals("2", sent.get("type"));
        assertEquals(NUMBER, sent.get("mobileNumber"));
        assertEquals(code, sent.get("code"));
        assertEquals("登录成功", getTextOfLatestToast());
        assertTrue(login.isFinishing());
        String account = app.getAccountId();
        assertNotEquals("0", account);
        assertTrue(app.isLogin());
        // The account id must be both in memory and in dbCache, because only dbCache is kept to
        // the next start.
        assertEquals(account, app.dbCache.getValue("accountId"));

        // the next start: memory is fresh, dbCache is kept
        app.setAccountId("0");
        app.setLogin(false);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertEquals(account, app.getAccountId());
        assertTrue(app.isLogin());
    }

    @Test
    public void badInputIsToastedAndNothingIsSent() {
        login = open();
        // Ten digits, one short of NUMBER, should fail the format check even though a code has
        // been typed.
        type("1380013800", "123456");
        clickLogin();
        assertEquals("请输入正确格式的手机号码", getTextOfLatestToast());
        type(NUMBER, "");
        clickLogin();
        assertEquals("请输入手机验证码", getTextOfLatestToast());
        // A null result means no login request reached the server.
        assertNull(server.lastParams("/app/account/login"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void wrongCodeShowsServerMsgAndNoServerShowsNetworkToast() {
        login = open();
        type(NUMBER, "");
        sendCode();
        String code = server.smsCode(NUMBER);
        // Uses any six digits other than the real code, picking 111111 only when the real one
        // happens to be 000000.
        type(NUMBER, code.equals("000000") ? "111111" : "000000");
        clickLogin();
        assertEquals("验证码错误", getTextOfLatestToast());

        // Setting server to null after stopping it keeps stopServer from stopping it a second
        // time.
        server.stop();
        server = null;
        login = open();
        type(NUMBER, "");
        TextView verify = sendCode();
        assertEquals("亲，您的网络不给力哦~", getTextOfLatestToast());
        // When sending the code fails, the verify text stays clickable and no countdown starts.
        assertTrue(verify.isClickable());
        assertFalse(verify.getText().toString().endsWith("s后重发"));
        type(NUMBER, code);
        clickLogin();
        assertEquals("亲，您的网络不给力哦~", getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(app.isLogin());
        assertEquals("0", app.getAccountId());
    }
}
