/*
 * Reads the proxy host from system properties. Unset and empty both count as no proxy.
 */
package com.fentenix.utils;

import android.text.TextUtils;

public class NetworkUtil {
	// 系统是否设置了 HTTP 代理
	public static boolean hasProxy() {
		return !TextUtils.isEmpty(System.getProperty("http.proxyHost"));
	}
}
