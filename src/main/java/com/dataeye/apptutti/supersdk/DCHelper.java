/*
 * Loads the key/value configuration from the app's assets and names the keys read from it.
 * readProperties is the only method, and each call builds a fresh Properties, so nothing is cached
 * between callers.
 */
package com.dataeye.apptutti.supersdk;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取渠道配置文件 assets/supersdk.properties
 */
public class DCHelper {
	private static final String TAG = DCHelper.class.getSimpleName();
	public static final String CONFIG_FILE = "supersdk.properties";

	public static final String KEY_channelId = "channelId";
	public static final String KEY_AiBei_Appid = "AiBei_Appid";
	public static final String KEY_AiBei_PrivateKey = "AiBei_PrivateKey";
	public static final String KEY_AiBei_PublicKey = "AiBei_PublicKey";
	public static final String KEY_AiBei_UserID = "AiBei_UserID";
	// 以下三项后接支付序号
	public static final String KEY_AiBei_CpPrivateInfo = "AiBei_CpPrivateInfo";
	public static final String KEY_waresid = "waresid";
	public static final String KEY_AiBei_PRICE = "AiBei_PRICE";

	/**
	 * Never throws for a missing or unreadable file: the error is logged and an empty Properties
	 * comes back, so every getProperty on it returns null.
	 */
	public static Properties readProperties(Context context) {
		Properties properties = new Properties();
		// try-with-resources closes the asset stream whether load succeeds or fails.
		try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
			properties.load(in);
		} catch (IOException e) {
			Log.e(TAG, "cannot read " + CONFIG_FILE, e);
		}
		return properties;
	}
}
