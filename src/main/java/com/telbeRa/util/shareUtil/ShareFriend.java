/*
 * Posts a share to WeChat Moments through the Umeng social service. Each share() call first
 * registers a WeChat handler built from the app id and secret and marked for Moments. It then
 * fills circle content from the bean's description, title, link and image and posts it to
 * WEIXIN_CIRCLE. The post listener ignores both start and completion, so the caller never learns
 * the outcome.
 */
package com.telbeRa.util.shareUtil;

import android.app.Activity;

import com.telbeRa.common.Constants;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;

/**
 * Shares to WeChat Moments from a static bean shared by all instances; nothing is posted while
 * it is unset.
 */
public class ShareFriend extends ShreInterface {
	/**
	 * Set by setShareBean before share() is called. Because it is static, the last bean set is
	 * used by every instance.
	 */
	private static ShareBean shareBean;
	private Activity activity;

	public ShareFriend(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void share() {
		UMSocialService mController = UMServiceFactory
				.getUMSocialService("com.umeng.share");
		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(activity, Constants.WEIXIN_APP_ID,
				Constants.WEIXIN_APP_SECRET);
		// Marks this handler for Moments, which matches the WEIXIN_CIRCLE target passed to
		// postShare below.
		wxCircleHandler.setToCircle(true);
		// The handler is registered on every call, even when no bean is set and nothing is posted.
		wxCircleHandler.addToSocialSDK();

		if (shareBean != null) {
			CircleShareContent circleContent = new CircleShareContent();
			circleContent.setShareContent(shareBean.getShareDesc());
			circleContent.setTitle(shareBean.getShareTitle());
			circleContent.setTargetUrl(shareBean.getShareLink());
			// The image comes from the bean's getShareImage, wrapped in a UMImage for this
			// activity.
			circleContent.setShareImage(new UMImage(activity, shareBean.getShareImage()));
			mController.setShareMedia(circleContent);
			// The empty listener means a failed or cancelled share goes unreported.
			mController.postShare(activity, SHARE_MEDIA.WEIXIN_CIRCLE,
					new SocializeListeners.SnsPostListener() {
						@Override
						public void onStart() {
						}

						@Override
						public void onComplete(SHARE_MEDIA platform,
								int eCode, SocializeEntity entity) {
						}
					});
		}
	}

	public static void setShareBean(ShareBean shareBean) {
		ShareFriend.shareBean = shareBean;
	}
}
