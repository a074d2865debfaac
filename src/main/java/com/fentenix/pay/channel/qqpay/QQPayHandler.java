/*
 * Entry point for the wallet channel. startPay stores the caller's PayCallback in the static
 * mCallback and then opens QQWapPayActivity with the OrderBean as an extra. The activity and its
 * helpers report every result through that static field, so startPay must run before the activity
 * starts, and a later call replaces the callback.
 */
package com.fentenix.pay.channel.qqpay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.fentenix.interfaces.PayChannelInterface;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.callback.PayCallback;
import com.fentenix.utils.LogUtils;

/**
 *qq钱包支付
 */
public class QQPayHandler implements PayChannelInterface {
	private Activity activity;
	public static final String TAG = QQPayHandler.class.getSimpleName();
	public static PayCallback mCallback;
	private OrderBean orderBean;

	private void launchQQWap(Activity activity) {

		try {
			Intent intent = new Intent();
			// TAG is the extra key that QQWapPayActivity reads back with getSerializableExtra.
			intent.putExtra(TAG, orderBean);
			intent.setClass(activity, QQWapPayActivity.class);
			activity.startActivity(intent);
		} catch (ActivityNotFoundException exception) {
			// Thrown when the activity cannot be started. The failure is then reported with code
			// 600 and the order's transaction ID.
			mCallback.onOrderFail(orderBean.getTransID(), 600, "请检测AndroidManifest清单文件", null);
		}

	}

	@Override
	public void startPay(OrderBean orderBean, PayCallback callback, Activity activity) {
		this.activity = activity;
		mCallback = callback;
		this.orderBean = orderBean;
		LogUtils.info(TAG, " -------------QQ钱包h5支付 start ");

		launchQQWap(activity);
	}


}
