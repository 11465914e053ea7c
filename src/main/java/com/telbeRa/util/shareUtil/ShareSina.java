/*
 * Posts a Sina Weibo share through the Umeng SDK from a statically set ShareBean, sending the
 * title and link joined as the text, plus the first image. It registers SinaSsoHandler through the
 * controller config rather than through addToSocialSDK. On completion it updates ShareManager, and
 * it shows a toast for non-200 codes.
 */
package com.telbeRa.util.shareUtil;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;

public class ShareSina extends ShreInterface {
	private static ShareBean shareBean;
	private Activity activity;

	public ShareSina(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void share() {
		final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");// 这行代码最重要
		mController.getConfig().setSsoHandler(new SinaSsoHandler());

		SinaShareContent sinaContent = new SinaShareContent();
		// 设置分享文字(标题 + 链接)
		String shareTitle = shareBean.getShareTitle();
		String shareUrl = shareBean.getShareLink();
		// This content has no separate title or target URL, so both go into the text. A title
		// "abc" and a link "def" give "abc def". A null part becomes "null" through string
		// concatenation.
		sinaContent.setShareContent(shareTitle + " " + shareUrl);
		// 设置分享图片
		String shareImageUrl = shareBean.getShareImage();// URL格式
		UMImage shareImage = new UMImage(activity, shareImageUrl);
		sinaContent.setShareImage(shareImage);
		mController.setShareMedia(sinaContent);
		mController.postShare(activity, SHARE_MEDIA.SINA,
				new SocializeListeners.SnsPostListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode,
							SocializeEntity entity) {
						// Only non-200 codes reach showToast, so here it always shows the cancel
						// message. The ShareManager update runs for every code.
						if (eCode != 200) {
							showToast(eCode, activity);
						}
						ShareManager.updateCustomActivityShare();
					}
				});

	}

	public static void setShareBean(ShareBean shareBean) {
		ShareSina.shareBean = shareBean;
	}
}
