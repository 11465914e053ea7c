package com.telbeRa.response;

import com.google.gson.JsonElement;

/**
 * The shop's answer: {"status":"1","msg":"...","body":{...}}; status "1" is success, "0" a
 * refusal whose msg says why.
 */
public class BaseResponse implements Response {
	private String status;
	private String msg;
	/**
	 * Kept as a raw JSON tree so each endpoint can parse its own class from getBody().
	 */
	private JsonElement body;

	public String getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	/** the JSON text of body, for parsing into the answer's own class */
	public String getBody() {
		return body == null ? null : body.toString();
	}

	public boolean isOk() {
		// A missing status, which is null, counts as not ok.
		return "1".equals(status);
	}
}
