/*
 * Handles push broadcasts: for action 10001 it acknowledges the message to the push service,
 * decodes the payload to text and passes it to dealData. dealData restores the logged-in account
 * from the application's cache. Then, only while the app is not in the foreground, it splits the
 * payload on '&' and posts a status-bar notification that opens TabMainActivity with the raw
 * payload. The two other helpers read the same '&'-separated format and fill the shared
 * mNotification field; showNotice picks its format by the payload's leading digit. All methods
 * share the application singleton, its notification manager and that one field.
 */
package com.telbeRa.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.telbeRa.R;
import com.telbeRa.activity.TabMainActivity;
import com.telbeRa.common.KplusApplication;
import com.telbeRa.util.ApkUtil;
import com.igexin.sdk.PushManager;

public class PushDemoReceiver extends BroadcastReceiver {

    /**
     * Shared by every method; each notification built overwrites the one held here.
     */
    Notification mNotification;

    /**
     * Resolved once when the receiver instance is created; dealData reads the cache and sets login
     * state through it.
     */
    KplusApplication mApplication = KplusApplication.getInstance();

    /**
     * Taken from the application rather than the broadcast's context, so dealData, which receives
     * no context, can still post notifications.
     */
    NotificationManager mNotificationManager = (NotificationManager) mApplication
            .getSystemService(Context.NOTIFICATION_SERVICE);

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));
            // getInt returns 0 when the action extra is missing, which falls to default and does
            // nothing.
            switch (bundle.getInt("action")) {
                case 10001:
                    // 获取透传（payload）数据
                    byte[] payload = bundle.getByteArray("payload");
                    String taskid = bundle.getString("taskid");
                    String messageid = bundle.getString("messageid");
                    // The message is acknowledged with its task and message ids before the payload
                    // is handled; the outcome is only printed and does not stop processing.
                    boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                    System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));

                    if (payload != null) {
                        // Decoded with the platform default charset.
                        String data = new String(payload);
                        System.out.println("GetuiSdkDemo Got Payload:" + data);
                        dealData(data);
                    }
                    break;

                case 10002:
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 处理透传数据
     *
     * @param data
     */
    private void dealData(String data) {
        // 从缓存恢复登录状态
        String accountId = mApplication.dbCache.getValue("accountId");
        // Login is restored only for a non-empty id other than "0"; otherwise the application's
        // login state is left as it was.
        if (!TextUtils.isEmpty(accountId) && !"0".equals(accountId)) {
            mApplication.setLogin(true);
            mApplication.setAccountId(accountId);
        }
        boolean isRuningForeground = ApkUtil.isRunningForeground(mApplication);
        //如果是后台运行。则显示
        if (!isRuningForeground) {
            // Fields are joined by '&' and field 0 is not read here; for example "1&Sale&Half
            // price" gives title Sale and content Half price. Fewer than three parts posts
            // nothing.
            String[] datas = data.split("&");
            if (datas.length >= 3) {
                Log.i("", "onReceive() action 333");
                String title = datas[1];
                String content = datas[2];
                mNotification = new Notification();
                // Auto-cancel removes the notification once the user taps it.
                mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                mNotification.icon = R.drawable.icon;
                mNotification.tickerText = title;
                mNotification.when = System.currentTimeMillis();

                Intent intent = new Intent(mApplication, TabMainActivity.class);
                // The whole raw payload goes to TabMainActivity under the key data.
                intent.putExtra("data", data);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces
                // its extras, so the activity gets the newest payload.
                PendingIntent pendingIntent = PendingIntent.getActivity(mApplication, 0,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);

                mNotification.setLatestEventInfo(mApplication, title, content, pendingIntent);

                // Every notification uses id 0, so a new push replaces the one already shown
                // instead of stacking.
                mNotificationManager.notify(0, mNotification);
            }
        }
    }

    /**
     * 处理特卖商品推送
     *
     * @param pushData
     * @param isRuningForeground
     */
    private void handleSpecialSaleProduct(String pushData, boolean isRuningForeground) {
        // Runs only for non-empty data that starts with "8" while the app is in the background,
        // and it needs at least four '&' parts, e.g. "8&Title&Text&X".
        if (!TextUtils.isEmpty(pushData)) {
            boolean isSpecialSaleProduct = pushData.startsWith("8");
            if (isSpecialSaleProduct && !isRuningForeground) {
                String[] datas = pushData.split("&");
                if (datas.length >= 4) {
                    String title = datas[1];
                    String content = datas[2];
                    String extra = datas[3];

                    // Built into the shared mNotification field with the same auto-cancel, icon,
                    // ticker and time settings that dealData uses.
                    mNotification = new Notification();
                    mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                    mNotification.icon = R.drawable.icon;
                    mNotification.tickerText = title;
                    mNotification.when = System.currentTimeMillis();

                }
            }
        }

    }

    /**
     * Picks a format by the first character of data. Prefixes 1 and 3 read a title and content, 2
     * and 5 read content and one extra, 4 reads a title, content and extra, and 6 reads content
     * and two extras. Any other leading character leaves mNotification unchanged.
     */
    private void showNotice(String data) {
        if (data.startsWith("1")) {
            String[] datas = data.split("&");
            // split drops trailing empty strings, so "1&Title&" yields only two parts and returns
            // early.
            if (datas.length < 3) {
                return;
            }
            String title = datas[1];
            String content = datas[2];
            mNotification = new Notification();
            mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
            mNotification.icon = R.drawable.icon;
            mNotification.tickerText = title;
            mNotification.when = System.currentTimeMillis();

        } else if (data.startsWith("2")) {
            String[] datas = data.split("&");
            if (datas.length < 3) {
                return;
            }
            String content = datas[1];
            String extra = datas[2];

            // This branch sets only the auto-cancel flag, with no icon, ticker or time.
            mNotification = new Notification();
            mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        } else if (data.startsWith("3")) {
            String[] datas = data.split("&");
            if (datas.length < 3) {
                return;
            }
            String title = datas[1];
            String content = datas[2];
            mNotification = new Notification();
            mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
            mNotification.icon = R.drawable.icon;
            mNotification.tickerText = title;
            mNotification.when = System.currentTimeMillis();
        }

        else if (data.startsWith("4")) {
            String[] datas = data.split("&");
            if (datas.length < 4) {
                return;
            }
            String title = datas[1];
            String content = datas[2];
            String extra = datas[3];
            mNotification = new Notification();
            mNotification.icon = R.drawable.icon;
            mNotification.tickerText = title;
            mNotification.when = System.currentTimeMillis();
            mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        } else if (data.startsWith("5")) {
            String[] datas = data.split("&");
            if (datas.length < 3) {
                return;
            }
            String content = datas[1];
            String extra = datas[2];

            mNotification = new Notification();
            mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
            mNotification.icon = R.drawable.icon;
            // This format carries no title, so the ticker is a fixed text.
            mNotification.tickerText = "信息";
            mNotification.when = System.currentTimeMillis();
        }

        // This starts a new if instead of continuing the chain, but a string has only one first
        // character, so at most one branch runs. A "6" payload with fewer than four parts returns
        // without building anything.
        if (data.startsWith("6")) {
            String[] datas = data.split("&");
            if (datas.length < 4) {
                return;
            }
            String content = datas[1];
            String extra = datas[2];
            String extra2 = datas[3];

            mNotification = new Notification();
            mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
            mNotification.icon = R.drawable.icon;
            mNotification.tickerText = "信息";
            mNotification.when = System.currentTimeMillis();
        }
    }
}
