// Stand-in for the Alipay SDK, which no registry serves. pay answers as Alipay does when the
// user leaves the payment (resultStatus 6001, not paid) unless a test's own call to
// setResultStatus says otherwise (9000 paid, 8000 being confirmed).
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {
    private static String resultStatus = "6001";

    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    public PayTask(Activity activity) {
    }

    /** blocks like the SDK's; call it off the main thread */
    public String pay(String orderInfo) {
        Log.i("PayTask", "pay " + orderInfo + ": " + resultStatus);
        // Returns at once; the real SDK shows Alipay's payment screen.
        return "resultStatus={" + resultStatus + "};memo={};result={" + ("9000".equals(resultStatus) ? orderInfo : "") + "}";
    }
}
