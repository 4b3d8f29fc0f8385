/*
 * Holds the app's debug logging, all under one tag.
 */
package com.gardazo.xnpos;

import android.util.Log;

public final class AppLog {
	private static final String TAG = "xnpos";

	private AppLog() {
	}

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}
}
