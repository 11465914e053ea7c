// Stand-in for the Umeng social share SDK, which no registry serves. postShare does not reach a platform:
// it keeps the platform and the content it was given in lastPlatform and lastContent, where a
// run can read them, logs them, then reports the post as started and completed (code 200).
package com.umeng.socialize.controller;

import android.content.Context;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

public class UMSocialService {
    public static SHARE_MEDIA lastPlatform;
    public static BaseShareContent lastContent;

    private final SocializeConfig config = new SocializeConfig();
    private BaseShareContent shareMedia;

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareMedia(BaseShareContent shareMedia) {
        this.shareMedia = shareMedia;
    }

    public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        lastPlatform = platform;
        lastContent = shareMedia;
        Log.i("UMSocialService", "share to " + platform + ": " + shareMedia);
        listener.onStart();
        listener.onComplete(platform, 200, new SocializeEntity());
    }
}
