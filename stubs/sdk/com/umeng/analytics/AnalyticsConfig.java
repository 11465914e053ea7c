// Stand-in for the Umeng analytics SDK, which no registry serves: the call is only logged.
package com.umeng.analytics;

import android.util.Log;

public class AnalyticsConfig {

    public static void enableEncrypt(boolean enable) {
        Log.i("AnalyticsConfig", "enableEncrypt " + enable);
    }
}
