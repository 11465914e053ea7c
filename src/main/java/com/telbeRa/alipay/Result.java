package com.telbeRa.alipay;

/**
 * Alipay's answer string, such as resultStatus={9000};memo={...};result={...}.
 */
public class Result {
	/** 9000 paid, 8000 still being confirmed, anything else not paid; null when absent */
	public String resultStatus;

	public Result(String rawResult) {
		String prefix = "resultStatus={";
		if (rawResult != null) {
			for (String part : rawResult.split(";")) {
				// Parts missing the closing brace are skipped, and a later resultStatus part
				// replaces an earlier one.
				if (part.startsWith(prefix) && part.endsWith("}")) {
					resultStatus = part.substring(prefix.length(), part.length() - 1);
				}
			}
		}
	}
}
