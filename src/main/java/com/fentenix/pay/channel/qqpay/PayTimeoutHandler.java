/*
 * Main-looper handler that ends the wallet activity when message 1 arrives, unless QQ has already
 * been launched.
 */
package com.fentenix.pay.channel.qqpay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 支付页超时：页面没有跳转到QQ，则结束支付
 */
class PayTimeoutHandler extends Handler {
	private final QQWapPayActivity activity;

	PayTimeoutHandler(QQWapPayActivity activity) {
		// Bound to the main looper, so finishActivity runs on the UI thread whichever thread
		// created the handler.
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Other message codes do nothing, and so does message 1 once launchedQQ is true.
		if (msg.what == 1 && !activity.launchedQQ) {
			activity.finishActivity();
		}
	}
}
