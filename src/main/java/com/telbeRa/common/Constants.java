package com.telbeRa.common;

/**
 * Keys of the third-party platforms; placeholders until the shop's own are filled in.
 */
public class Constants {
	/**
	 * Identifies the app to the WeChat SDK in ShareFriend and in both WeChat entry activities.
	 */
	public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	public static final String WEIXIN_APP_SECRET = "YOUR_WEIXIN_APP_SECRET";
	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	public static final String QQ_APP_KEY = "YOUR_QQ_APP_KEY";
}
