/*
 * Sends debug lines to Logcat under one fixed tag so they can be filtered together.
 */
package com.renlavex.fmhd.util;

import android.util.Log;

public class Logger {

	static final String TAG = "fmhd";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}
}
