/*
 * Stand-in for the DataEye analytics service: logs what it is given.
 */
package com.dataeye;

import android.util.Log;

public class DCVirtualCurrency {
	private static final String TAG = "DCVirtualCurrency";

	public static void paymentSuccess(String orderId, String iapId, double amount, String currencyType, String channel) {
		Log.d(TAG, "paymentSuccess order=" + orderId + " iap=" + iapId + " amount=" + amount
				+ " " + currencyType + " channel=" + channel);
	}
}
