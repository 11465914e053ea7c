package com.telbeRa.common;

import com.google.gson.Gson;
import com.telbeRa.request.Request;
import com.telbeRa.response.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends a request's parameters to the shop's API and reads the JSON answer into its response
 * class.
 */
public class ApiClient {

	/**
	 * POSTs the request's text parameters form-encoded to its server url and method name.
	 *
	 * @throws IOException when the server gives no answer
	 */
	public <T extends Response> T execute(Request<T> request) throws IOException {
		// Null-valued params are left out of the form rather than sent empty. Keys and values are
		// UTF-8 percent-encoded, so a space becomes '+'.
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, Object> param : request.getTextParams().entrySet()) {
			if (param.getValue() != null) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue().toString(), "UTF-8"));
			}
		}
		// Server url and method name are joined as they are, so the url must end with '/' for
		// "account/login" to fall under it.
		HttpURLConnection conn = (HttpURLConnection) new URL(request.getServerUrl()
				+ request.getApiMethodName()).openConnection();
		try {
			// 10 s to connect and 20 s per read; a timeout reaches the caller as an IOException.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// An HTTP status of 400 or more makes getInputStream throw, so error bodies are never
			// parsed. An empty body gives null from Gson.
			return new Gson().fromJson(readAll(conn.getInputStream()), request.getResponseClass());
		} finally {
			conn.disconnect();
		}
	}

	/** the whole stream as UTF-8 text */
	public static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Stops at -1, the end of the stream. The stream is closed afterwards.
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
