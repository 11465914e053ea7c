// Stand-in for the Umeng social share SDK, which no registry serves: a platform's sign-on handler; adding one only logs it.
package com.umeng.socialize.sso;

import android.util.Log;

public class UMSsoHandler {

    public void addToSocialSDK() {
        Log.i("UMSsoHandler", "added " + getClass().getSimpleName());
    }
}
