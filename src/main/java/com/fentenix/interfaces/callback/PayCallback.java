/*
 * Each call reports one step: the server order id, the return from the channel, a paid order, a
 * still-unpaid earlier order, or a failure with code and message.
 */
package com.fentenix.interfaces.callback;

/**
 * 支付通道把下单、支付的结果交回收银台
 */
public interface PayCallback {
	void updateOrderID(String orderId);

	void OnorderSuccess();

	void onPaySuccess(String orderId, String payInfo);

	void onQueryPrev(String orderId, String payChannel, int retCode, String errorMsg);

	void onOrderFail(String orderId, int retCode, String errorMsg, String payInfo);

	/**
	 * The five-argument form adds a view schema. FenteNix's implementation drops it and forwards
	 * to the four-argument form.
	 */
	void onOrderFail(String orderId, int retCode, String errorMsg, String payInfo, String viewSchema);
}
