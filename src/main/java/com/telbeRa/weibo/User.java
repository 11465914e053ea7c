package com.telbeRa.weibo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields of Weibo's users/show answer that login uses.
 */
public class User {
	public String id;
	public String screen_name;
	public String avatar_large;

	/** the user of a users/show answer, or null when it is not one */
	public static User parse(String json) {
		try {
			JSONObject object = new JSONObject(json);
			// An answer without id, such as an error object, gives null rather than a half-filled
			// user.
			if (!object.has("id")) {
				return null;
			}
			User user = new User();
			user.id = object.getString("id");
			// optString turns a missing name or avatar into an empty string, not null.
			user.screen_name = object.optString("screen_name");
			user.avatar_large = object.optString("avatar_large");
			return user;
		} catch (JSONException e) {
			return null;
		}
	}
}
