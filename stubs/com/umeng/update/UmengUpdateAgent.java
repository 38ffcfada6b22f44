/*
 * Stand-in for the Umeng update service's client: there is no update server here, so a check
 * finds no update and shows nothing, and the settings change nothing. Only the calls the app
 * makes are declared.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	/** Checks for an update; with no server there is none, so nothing is shown. */
	public static void update(Context context) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}
}
