package com.telbeRa.util;

import java.util.List;

public class Verifier {

	/** true for a list that holds at least one item */
	public static boolean isEffectiveList(List<?> list) {
		// Null and empty both give false, so callers need no separate null check.
		return list != null && !list.isEmpty();
	}
}
