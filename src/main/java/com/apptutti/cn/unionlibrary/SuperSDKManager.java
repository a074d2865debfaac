/*
 * Singleton that forwards application lifecycle events. Attaching the base context only logs the
 * package name. onCreate reads the channel id from the bundled properties into SuperSDK.channelId,
 * then passes the application to AIBEISDK.
 */
package com.apptutti.cn.unionlibrary;

import android.app.Application;
import android.content.Context;

import com.dataeye.apptutti.supersdk.DCHelper;
import com.dataeye.apptutti.supersdk.SuperLog;
import com.dataeye.apptutti.supersdk.SuperSDK;
import com.dataeye.apptutti.supersdk.aibei.AIBEISDK;

/**
 * 把应用的生命周期交给渠道 SDK
 */
public class SuperSDKManager {
	private static final SuperSDKManager instance = new SuperSDKManager();

	private SuperSDKManager() {}

	public static SuperSDKManager getInstance() {
		return instance;
	}

	public void applicationAttachBaseContext(Context base) {
		SuperLog.d("applicationAttachBaseContext " + base.getPackageName());
	}

	public void applicationOnCreate(Application app) {
		// If the properties cannot be read or lack the key, getProperty returns null, so channelId
		// is null before AIBEISDK starts.
		SuperSDK.channelId = DCHelper.readProperties(app).getProperty(DCHelper.KEY_channelId);
		SuperLog.d("channelId=" + SuperSDK.channelId);
		AIBEISDK.applicationOnCreate(app);
	}
}
