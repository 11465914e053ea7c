/*
 * Tracks one custom share in a static map. Start sets the state to "1", a share callback moves it
 * to "2", and check reports whether "2" was reached and then clears the entry.
 */
package com.telbeRa.util.shareUtil;

import java.util.HashMap;

public class ShareManager {

	private final static String CUSTOM_SHARE = "customShare";
	static HashMap<String, String> map = new HashMap<String, String>();

	/**
	 * 启动产品分享
	 */
	public static void startCustomActivityShare() {
		map.put(CUSTOM_SHARE, "1");
	}

	/**
	 * 更新产品分享状态
	 */
	public static void updateCustomActivityShare() {
		// A callback with no prior start leaves the map empty, so the next check returns false.
		if (map.get(CUSTOM_SHARE) != null) {
			map.put(CUSTOM_SHARE, "2");
		}
	}

	/**
	 * 查看产品是否分享成功
	 * 
	 */
	public static boolean checkCustomActivityShare() {
		// For example, start, then update, then check gives true. A second check gives false,
		// because the first check removed the entry.
		boolean result = false;
		if (map.get(CUSTOM_SHARE) != null) {
			result = "2".equals(map.get(CUSTOM_SHARE));
		}
		map.remove(CUSTOM_SHARE);
		return result;
	}
}
