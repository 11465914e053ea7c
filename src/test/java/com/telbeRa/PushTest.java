/*
 * Sends push broadcasts the way the push SDK delivers them and checks what the app's receiver does
 * with them. Process importance, set on the shadow ActivityManager, decides whether a notification
 * appears: a background process gets one and a foreground process gets none. From a three-part
 * payload split on ampersands, the second and third parts become the title and text. A background
 * push also restores the account saved in dbCache and logs feedback under the PushManager tag.
 */
package com.telbeRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.telbeRa.activity.TabMainActivity;
import com.telbeRa.common.KplusApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final KplusApplication app = KplusApplication.getInstance();

    private void setImportance(int importance) {
        // Replaces the process list with this one entry, so the receiver sees the app's process at
        // the given importance.
        RunningAppProcessInfo info = new RunningAppProcessInfo();
        info.processName = "com.telbeRa";
        info.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(info));
    }

    private void push(int action, String payload) {
        // The receiver reads the action and payload extras; taskid and messageid appear again in
        // the feedback log line.
        Intent intent = new Intent("com.igexin.sdk.action.com.telbeRa").setPackage("com.telbeRa")
                .putExtra("action", action).putExtra("payload", payload.getBytes())
                .putExtra("taskid", "task1").putExtra("messageid", "msg1");
        // Sent with the push permission, so only receivers that hold it get the broadcast.
        app.sendBroadcast(intent, "getui.permission.GetuiService.com.telbeRa");
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void backgroundPayloadSendsFeedbackRestoresLoginAndNotifies() {
        app.dbCache.putValue("accountId", "42");
        setImportance(RunningAppProcessInfo.IMPORTANCE_BACKGROUND);

        push(10001, "1&Sale&Half price today");

        boolean feedback = false;
        // Any of the tag's log lines may be the feedback line, so every line is scanned.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PushManager")) {
            feedback |= item.msg.equals("feedback task1/msg1 90001");
        }
        assertTrue(feedback);
        assertEquals("42", app.getAccountId());
        assertTrue(app.isLogin());
        Notification n = shadowOf(notifications()).getNotification(0);
        assertEquals("Sale", shadowOf(n).getContentTitle().toString());
        assertEquals("Half price today", shadowOf(n).getContentText().toString());
        // Tapping the notification should open TabMainActivity with the whole raw payload as its
        // data extra.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(TabMainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1&Sale&Half price today", open.getStringExtra("data"));
    }

    @Test
    public void noNotificationInForegroundForShortPayloadOrClientIdMessage() {
        // With 0 saved, a foreground push is expected to leave the account at 0 and logged out.
        app.dbCache.putValue("accountId", "0");
        setImportance(RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        push(10001, "1&Sale&Half price today");
        assertEquals("0", app.getAccountId());
        assertFalse(app.isLogin());

        setImportance(RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
        // A two-part payload, and action 10002 with a full payload, must each post nothing even in
        // the background.
        push(10001, "1&Sale");
        push(10002, "1&Sale&Half price today");

        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }
}
