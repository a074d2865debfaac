/*
 * A payment channel takes an order and reports order and payment progress through the PayCallback.
 */
package com.fentenix.interfaces;

import android.app.Activity;

import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.callback.PayCallback;

public interface PayChannelInterface {
	void startPay(OrderBean orderBean, PayCallback callback, Activity activity);
}
