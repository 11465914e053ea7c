/*
 * Looks up a Weibo user for login. show() builds the users/show URL from the app key, the token
 * and the uid. It reads the whole answer on a new thread and posts the raw text, or a
 * WeiboException made from the I/O error, to the main looper. The listener therefore always runs
 * on the main thread.
 */
package com.telbeRa.weibo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telbeRa.common.ApiClient;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Weibo's users/show, asked with the token of a login.
 */
public class UsersAPI {
	private static final String SHOW_URL = "https://api.weibo.com/2/users/show.json";
	private final String appKey;
	private final Oauth2AccessToken accessToken;

	public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
		this.appKey = appKey;
		this.accessToken = accessToken;
	}

	/** asks for the user uid on a background thread; the listener hears on the main thread */
	public void show(final long uid, final RequestListener listener) {
		// The Handler is tied to the main looper, not to the calling thread, so callbacks run on
		// the main thread even when show() is called from elsewhere.
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(SHOW_URL + "?source=" + appKey
							+ "&access_token=" + accessToken.getToken() + "&uid=" + uid).openConnection();
					// readAll reads to the end and closes the stream. An HTTP error status makes
					// getInputStream throw an IOException, which reaches onWeiboException.
					final String answer = ApiClient.readAll(conn.getInputStream());
					main.post(new Runnable() {
						@Override
						public void run() {
							listener.onComplete(answer);
						}
					});
				} catch (final IOException e) {
					main.post(new Runnable() {
						@Override
						public void run() {
							// Only the I/O error's message is carried into the WeiboException.
							listener.onWeiboException(new WeiboException(e.getMessage()));
						}
					});
				}
			}
		}).start();
	}
}
