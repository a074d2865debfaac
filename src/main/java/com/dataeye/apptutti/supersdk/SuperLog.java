/*
 * Sends debug messages to the Android log under one fixed tag.
 */
package com.dataeye.apptutti.supersdk;

import android.util.Log;

public class SuperLog {
	public static final String TAG = "SuperSDK";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}
}
