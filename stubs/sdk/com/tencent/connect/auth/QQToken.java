// Stand-in for the Tencent QQ SDK, which no registry serves: a login's token.
package com.tencent.connect.auth;

public class QQToken {
}
