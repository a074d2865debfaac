/*
 * Writes named events with their parameters to the info log. The map prints through its toString.
 */
package com.fentenix.utils;

import java.util.Map;

/**
 * SDK 自身的事件日志
 */
public class EventReporter {
	private static final String TAG = "FenteNixEvent";

	public static void report(String name, Map<String, String> params) {
		LogUtil.info(TAG, name + " " + params);
	}
}
