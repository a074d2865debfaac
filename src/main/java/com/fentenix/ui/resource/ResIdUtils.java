/*
 * Looks up resource ids by name in the context's own package at run time. getIdentifier returns 0
 * when no resource of that name and type exists.
 */
package com.fentenix.ui.resource;

import android.content.Context;

/**
 * 按名字查找应用的资源
 */
public class ResIdUtils {
	public static int getId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	public static int getLayout(Context context, String name) {
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}
}
