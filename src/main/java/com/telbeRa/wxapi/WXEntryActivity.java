/*
 * Handles WeChat's reply to a login request. onCreate hands the launch intent to the WeChat API,
 * which calls onReq or onResp. A successful auth response starts UserInfoTask, which runs two GETs
 * in the background: it trades the code for an access token and openid, then fetches userinfo with
 * them. onPostExecute stores the user's fields in the static fields on the main thread, and every
 * path ends in finish().
 */
package com.telbeRa.wxapi;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.telbeRa.common.ApiClient;
import com.telbeRa.common.Constants;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import java.net.URL;
import java.net.URLEncoder;

/**
 * WeChat answers a login here: the code it gives is exchanged for the user's openid, unionid,
 * nickname and avatar, which the login screens read from the static fields when they resume.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private static final String TAG = "WXEntryActivity";
	/**
	 * Base URL for both oauth2/access_token and userinfo.
	 */
	private static final String API = "http://api.weixin.qq.com/sns/";

	/**
	 * Static fields keep the last successful login's values. A failed attempt leaves the earlier
	 * values in place.
	 */
	public static String openid;
	public static String nickname;
	public static String headimgurl;
	public static String unionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IWXAPI api = WXAPIFactory.createWXAPI(this, Constants.WEIXIN_APP_ID, false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only an auth response with ERR_OK goes on. A cancel, a denial or any other kind of
		// response closes the screen at once.
		if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
			new UserInfoTask().execute(((SendAuth.Resp) resp).code);
		} else {
			finish();
		}
	}

	/**
	 * Reads the whole answer as JSON. An errcode key marks a WeChat error, which is thrown with
	 * its errmsg so the task's catch logs it.
	 */
	private static JSONObject getJson(String url) throws Exception {
		JSONObject answer = new JSONObject(ApiClient.readAll(new URL(url).openStream()));
		if (answer.has("errcode")) {
			throw new Exception(answer.optString("errmsg"));
		}
		return answer;
	}

	/** code → access token and openid → the user's info */
	class UserInfoTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				// The code is URL-encoded. The token answer must hold access_token and openid; if
				// either is missing, getString throws a JSONException, which is caught below.
				JSONObject token = getJson(API + "oauth2/access_token?appid=" + Constants.WEIXIN_APP_ID
						+ "&secret=" + Constants.WEIXIN_APP_SECRET + "&code=" + URLEncoder.encode(params[0], "UTF-8")
						+ "&grant_type=authorization_code");
				return getJson(API + "userinfo?access_token=" + token.getString("access_token")
						+ "&openid=" + token.getString("openid"));
			} catch (Exception e) {
				Log.e(TAG, "weixin user info: " + e.getMessage());
				// Returning null tells onPostExecute to keep the static fields as they were.
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject user) {
			if (user != null) {
				// optString gives "" for a missing key, so a partial answer stores empty strings
				// rather than nulls.
				nickname = user.optString("nickname");
				headimgurl = user.optString("headimgurl");
				unionId = user.optString("unionid");
				openid = user.optString("openid");
			}
			// Closes the screen after both success and failure, so the login screen underneath
			// resumes.
			finish();
		}
	}
}
