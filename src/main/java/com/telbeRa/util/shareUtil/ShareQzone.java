/*
 * Posts a QQ Zone share through the Umeng social SDK from a statically set ShareBean. It sends the
 * description, target link, title and first image, in the same way ShareQQ does. setShareBean must
 * be called first, and the static bean is shared by every instance. Completion updates
 * ShareManager in the same way as the QQ path.
 */
package com.telbeRa.util.shareUtil;

import android.app.Activity;

import com.telbeRa.common.Constants;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;

public class ShareQzone extends ShreInterface {
	private static ShareBean shareBean;
	private Activity activity;

	public ShareQzone(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void share() {
		final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		// 添加QQ空间支持
		String qqAppID = Constants.QQ_APP_ID;
		String qqAppKey = Constants.QQ_APP_KEY;
		// The Qzone handler reuses the QQ app ID and key from Constants. It is registered again on
		// each share() call, before the content is set.
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(
				activity, qqAppID,
				qqAppKey);
		qZoneSsoHandler.addToSocialSDK();

		QZoneShareContent qzone = new QZoneShareContent();
		// 设置分享文字
		String shareContent = shareBean.getShareDesc();
		qzone.setShareContent(shareContent);
		// 设置点击消息的跳转URL
		String shareUrl = shareBean.getShareLink();
		qzone.setTargetUrl(shareUrl);
		// 设置分享内容的标题
		String shareTitle = shareBean.getShareTitle();
		qzone.setTitle(shareTitle);
		// 设置分享图片
		String shareImageUrl = shareBean.getShareImage();// URL格式
		UMImage shareImage = new UMImage(activity, shareImageUrl);
		qzone.setShareImage(shareImage);

		mController.setShareMedia(qzone);
		mController.postShare(activity, SHARE_MEDIA.QZONE,
				new SocializeListeners.SnsPostListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode,
							SocializeEntity entity) {
						// This is called whatever eCode is reported, so a started custom share
						// moves to state "2" on any completion.
						ShareManager.updateCustomActivityShare();
					}
				});

	}

	public static void setShareBean(ShareBean shareBean) {
		ShareQzone.shareBean = shareBean;
	}

}
