// Stand-in for the Getui push SDK, which no registry serves. initialize makes this device's
// client id and, as the SDK does once it has registered, broadcasts it to the app's receiver
// (action 10002, under the app's Getui permission); no message server is reached.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.UUID;

public class PushManager {
    private static final PushManager instance = new PushManager();
    private String clientId;

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        if (clientId == null) {
            // Made locally; the real SDK gets the id from Getui's servers.
            clientId = UUID.randomUUID().toString().replace("-", "");
        }
        Log.i("PushManager", "initialized, clientid " + clientId);
        Intent intent = new Intent("com.igexin.sdk.action." + context.getPackageName());
        intent.setPackage(context.getPackageName());
        intent.putExtra("action", 10002);
        intent.putExtra("clientid", clientId);
        context.sendBroadcast(intent, "getui.permission.GetuiService." + context.getPackageName());
    }

    /** null until initialize */
    public String getClientid(Context context) {
        return clientId;
    }

    /** whether the feedback could be sent: only once initialized */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        Log.i("PushManager", "feedback " + taskId + "/" + messageId + " " + actionId);
        return clientId != null;
    }
}
