// Stand-in for the Umeng social share SDK, which no registry serves: the service's settings; the handler is only kept.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
    private UMSsoHandler ssoHandler;

    public void setSsoHandler(UMSsoHandler ssoHandler) {
        this.ssoHandler = ssoHandler;
    }
}
