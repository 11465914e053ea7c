// Stand-in for the Umeng social share SDK, which no registry serves: content for one platform.
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
