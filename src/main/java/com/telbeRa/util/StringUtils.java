package com.telbeRa.util;

import android.text.TextUtils;

import java.util.List;

public class StringUtils {

	/** a mainland mobile number: 11 digits, starting with 1 */
	public static boolean isMobile(String number) {
		// matches() must cover the whole string, so spaces or a +86 prefix fail.
		return number != null && number.matches("1\\d{10}");
	}

	/** the items joined with commas */
	public static String getListStr(List<String> list) {
		return TextUtils.join(",", list);
	}
}
