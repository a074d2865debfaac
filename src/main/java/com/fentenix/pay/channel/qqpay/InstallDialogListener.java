/*
 * Listener attached to the QQ install prompt.
 */
package com.fentenix.pay.channel.qqpay;

import android.content.DialogInterface;

/**
 * 安装QQ提示框的确定：结束支付
 */
class InstallDialogListener implements DialogInterface.OnClickListener {
	private final QQWapPayActivity activity;

	InstallDialogListener(QQWapPayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Ends the wallet activity for any button, whatever which is. The tests expect this to end
		// as failure code 600.
		activity.finishActivity();
	}
}
