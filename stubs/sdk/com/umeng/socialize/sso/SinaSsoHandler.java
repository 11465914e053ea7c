// Stand-in for the Umeng social share SDK, which no registry serves: a platform's sign-on handler.
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
