/*
 * Eagerly created singleton holding one mutable Context. getContext returns null until setContext
 * has been called, and the last caller wins.
 */
package com.fentenix;

import android.content.Context;

/**
 * SDK 的应用上下文，由 FenteNix.init 设置
 */
public class SdkContext {
	private static final SdkContext instance = new SdkContext();
	private Context context;

	private SdkContext() {}

	public static SdkContext getInstance() {
		return instance;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
}
