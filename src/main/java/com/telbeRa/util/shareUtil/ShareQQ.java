/*
 * Posts a QQ share through the Umeng social SDK, building QQShareContent from a statically set
 * ShareBean. setShareBean must be called before share(). The bean is static, so the latest value
 * applies to every ShareQQ instance. When the SDK reports completion, the pending custom share in
 * ShareManager moves to its done state.
 */
package com.telbeRa.util.shareUtil;

import android.app.Activity;

import com.telbeRa.common.Constants;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMQQSsoHandler;

public class ShareQQ extends ShreInterface {
	private static ShareBean shareBean;
	private Activity activity;

	public ShareQQ(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void share() {
		final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");// 这行代码最重要
		// 实例化pqq的操作类,add the pqq sso
		String qqAppID = Constants.QQ_APP_ID;
		String qqAppKey = Constants.QQ_APP_KEY;
		// The QQ SSO handler is registered with the SDK on each share() call, using the app ID and
		// key from Constants, before any content is posted.
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity, qqAppID,
				qqAppKey);
		qqSsoHandler.addToSocialSDK();

		QQShareContent qqShareContent = new QQShareContent();
		// 设置分享文字
		String shareContent = shareBean.getShareDesc();
		qqShareContent.setShareContent(shareContent);
		// 设置分享title
		String shareTitle = shareBean.getShareTitle();
		qqShareContent.setTitle(shareTitle);
		// 设置分享图片
		String shareImageUrl = shareBean.getShareImage();// URL格式
		UMImage shareImage = new UMImage(activity, shareImageUrl);
		qqShareContent.setShareImage(shareImage);
		// 设置点击分享内容的跳转链接
		String shareUrl = shareBean.getShareLink();
		qqShareContent.setTargetUrl(shareUrl);
		mController.setShareMedia(qqShareContent);
		mController.postShare(activity, SHARE_MEDIA.QQ,
				new SocializeListeners.SnsPostListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode,
							SocializeEntity entity) {
						// This runs for every eCode the SDK reports. So checkCustomActivityShare
						// sees state "2" even after a non-200 result, as long as a custom share
						// was started.
						ShareManager.updateCustomActivityShare();
					}
				});
	}

	public static void setShareBean(ShareBean shareBean) {
		ShareQQ.shareBean = shareBean;
	}
}
