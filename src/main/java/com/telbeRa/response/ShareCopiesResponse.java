package com.telbeRa.response;

/**
 * Body of share/copies: the copy that every share platform posts.
 */
public class ShareCopiesResponse {
	private String title;
	private String desc;
	private String link;
	/**
	 * Gson fills these from the same-named body keys; absent ones stay null.
	 */
	private String imgUrl;

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getLink() {
		return link;
	}

	public String getImgUrl() {
		return imgUrl;
	}
}
