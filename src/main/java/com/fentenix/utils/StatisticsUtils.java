/*
 * Forwards analytics events unchanged to EventReporter, which only logs them.
 */
package com.fentenix.utils;

import java.util.Map;

public class StatisticsUtils {
	public static void onEvent(String name, Map<String, String> params) {
		EventReporter.report(name, params);
	}
}
