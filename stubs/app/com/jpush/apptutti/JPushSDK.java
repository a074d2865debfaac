/*
 * Stand-in for the push service: logs that it started.
 */
package com.jpush.apptutti;

import android.app.Application;
import android.util.Log;

public class JPushSDK {
	private static final String TAG = "JPushSDK";

	public static void applicationOnCreate(Application application) {
		Log.d(TAG, "push service started for " + application.getPackageName());
	}
}
