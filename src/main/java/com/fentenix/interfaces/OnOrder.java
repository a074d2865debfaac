/*
 * Submits an order request built from the bean and answers the caller through the generic
 * callback, never by return value.
 */
package com.fentenix.interfaces;

import android.app.Activity;

import com.fentenix.http.HttpRequestManager;
import com.fentenix.http.protocol.request.OneClickOrderRequest;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse;
import com.fentenix.network.IHttpReqTaskListener;

import org.json.JSONObject;

/**
 * 向支付服务器下单，应答（包括出错应答）交给 callback
 */
public class OnOrder {
	/**
	 * Both listener paths build the same response type, so the callback must read getRetCode to
	 * tell success from failure. An error answer with no RetCode reads as -1.
	 */
	public void onOrder(Activity activity, OrderBean orderBean, final AbstractAsyncTask.Callback callback) {
		HttpRequestManager.getInstance().submit(new OneClickOrderRequest(orderBean), new IHttpReqTaskListener() {
			@Override
			public void onPostExeute(JSONObject json) {
				callback.onCallback(new OrderMsgResponse(json));
			}

			@Override
			public void onError(JSONObject json) {
				// Error answers are wrapped exactly like successful ones instead of being reported
				// separately.
				callback.onCallback(new OrderMsgResponse(json));
			}
		});
	}
}
