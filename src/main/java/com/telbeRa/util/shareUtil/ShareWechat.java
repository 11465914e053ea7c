/*
 * Posts WeChat shares through the Umeng SDK from one of two static ShareBeans: share() uses the
 * general bean and shareGroupon() uses the groupon bean. Both methods register a WeChat friends
 * handler and a Moments handler, then post to SHARE_MEDIA.WEIXIN only when their bean is set.
 * Neither callback touches ShareManager, so WeChat shares never move a custom share to its done
 * state. setShareBeanLink edits the groupon bean in place, so setGrouponShareBean must come first.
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
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ShareWechat extends ShreInterface {
	private static ShareBean shareBean;
	/**
	 * This is kept separate from shareBean so that the general and groupon contents can be set
	 * independently without overwriting each other.
	 */
	private static ShareBean grouponShareBean;
	private Activity activity;

	public ShareWechat(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void share() {
		UMSocialService mController = UMServiceFactory
				.getUMSocialService("com.umeng.share");
		String appID = Constants.WEIXIN_APP_ID;
		String appSecret = Constants.WEIXIN_APP_SECRET;
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(activity, appID, appSecret);
		wxHandler.addToSocialSDK();
		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(activity, appID,
				appSecret);
		// The second handler, with setToCircle(true), registers WeChat Moments alongside the
		// friends handler. The post itself still targets SHARE_MEDIA.WEIXIN.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		// 设置微信好友分享内容
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		// With no bean set, the handlers are still registered, but nothing is posted and no
		// feedback is shown.
		if (shareBean != null) {
			// 设置分享文字
			String shareContent = shareBean.getShareDesc();
			weixinContent.setShareContent(shareContent);
			// 设置title
			String shareTitle = shareBean.getShareTitle();
			weixinContent.setTitle(shareTitle);
			// 设置分享内容跳转URL
			String shareUrl = shareBean.getShareLink();
			weixinContent.setTargetUrl(shareUrl);
			// 设置分享图片
			String shareImageUrl = shareBean.getShareImage();// URL格式
			UMImage shareImage = new UMImage(activity, shareImageUrl);
			weixinContent.setShareImage(shareImage);
			mController.setShareMedia(weixinContent);
			mController.postShare(activity, SHARE_MEDIA.WEIXIN,
					new SocializeListeners.SnsPostListener() {
						@Override
						public void onStart() {

						}

						// The empty callback means results are neither shown in a toast nor
						// reported to ShareManager.
						@Override
						public void onComplete(SHARE_MEDIA platform,
								int eCode, SocializeEntity entity) {
						}
					});
		}
	}

	@Override
	public void shareGroupon() {
		UMSocialService mController = UMServiceFactory
				.getUMSocialService("com.umeng.share");
		// 微信
		String appID = Constants.WEIXIN_APP_ID;
		String appSecret = Constants.WEIXIN_APP_SECRET;
		UMWXHandler wxHandler = new UMWXHandler(activity, appID, appSecret);
		wxHandler.addToSocialSDK();
		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(activity, appID,
				appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		// 添加微信好友分享内容
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		// This follows the same flow as share() but reads grouponShareBean. A null bean likewise
		// skips the post.
		if (grouponShareBean != null) {
			// 设置分享文字
			String shareContent = grouponShareBean.getShareDesc();
			weixinContent.setShareContent(shareContent);
			// 设置title
			String shareTitle = grouponShareBean.getShareTitle();
			weixinContent.setTitle(shareTitle);
			// 设置分享内容跳转URL
			String shareUrl = grouponShareBean.getShareLink();
			weixinContent.setTargetUrl(shareUrl);
			// 设置分享图片
			String shareImageUrl = grouponShareBean.getShareImage();// URL格式
			UMImage shareImage = new UMImage(activity, shareImageUrl);
			weixinContent.setShareImage(shareImage);
			mController.setShareMedia(weixinContent);
			mController.postShare(activity, SHARE_MEDIA.WEIXIN,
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
		ShareWechat.shareBean = shareBean;
	}

	public static void setGrouponShareBean(ShareBean shareBean) {
		ShareWechat.grouponShareBean = shareBean;
	}

	/**
	 * Changes the link on the stored groupon bean object itself, so a later shareGroupon() posts
	 * the new target URL.
	 */
	public static void setShareBeanLink(String link) {
		ShareWechat.grouponShareBean.setShareLink(link);
	}
}
