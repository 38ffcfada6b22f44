/*
 * Network helpers for the screens. isConnected reports whether an active network is up.
 * getResultByPath fetches a URL's body as text through StringUtil, with 10 s connect and read
 * timeouts.
 */
package com.renlavex.fmhd.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.HttpURLConnection;
import java.net.URL;

public class URLHelper {

	public boolean isConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null, which counts as offline; TestHost.setConnected(false)
		// relies on exactly this.
		return info != null && info.isConnected();
	}

	/**
	 * The body of an HTTP GET, or null when the request fails.
	 */
	public String getResultByPath(String path) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(path).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status but 200 yields null, and so does any exception, such as a malformed URL
			// or a timeout; callers cannot tell these cases apart.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return StringUtil.inputStream2String(conn.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
