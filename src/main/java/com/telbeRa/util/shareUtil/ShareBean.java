/*
 * Holds the title, link, description and image URLs that the share classes read when they build
 * platform content. Only the link can change after construction, through setShareLink.
 */
package com.telbeRa.util.shareUtil;

import com.telbeRa.util.StringUtils;
import com.telbeRa.util.Verifier;

import java.util.List;

public class ShareBean {
	private String shareTitle;// 分享的标题
	private String shareLink;// 分享的链接
	private String shareDesc;// 分享的描述
	private List<String> shareImages;// 分享的图片

	public ShareBean(String shareTitle, String shareLink, String shareDesc,
			List<String> shareImages) {
		super();
		this.shareTitle = shareTitle;
		this.shareLink = shareLink;
		this.shareDesc = shareDesc;
		this.shareImages = shareImages;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public String getShareLink() {
		return shareLink;
	}

	public String getShareDesc() {
		return shareDesc;
	}

	/**
	 * Returns the first image URL, or null when Verifier.isEffectiveList rejects the list. The QQ,
	 * Qzone, Sina and WeChat classes pass this value straight into a UMImage.
	 */
	public String getShareImage() {
		String shareImage = null;
		if (Verifier.isEffectiveList(shareImages)) {
			shareImage = shareImages.get(0);
		}
		return shareImage;
	}

	/**
	 * Gives the string form of the whole list built by StringUtils.getListStr, or null under the
	 * same Verifier check as getShareImage.
	 */
	public String getShareImages() {
		String listStr = null;
		if (Verifier.isEffectiveList(shareImages)) {
			listStr = StringUtils.getListStr(shareImages);
		}
		return listStr;
	}

	public void setShareLink(String shareLink) {
		this.shareLink = shareLink;
	}
}
