/*
 * Pay request naming an existing order by its server order id.
 */
package com.fentenix.http.protocol.request;

/**
 * 支付订单
 */
public class OneClickPayRequest extends BaseRequest {
	public static final String TYPE_PAY = "pay";

	public OneClickPayRequest(String orderId) {
		super(TYPE_PAY);
		put("OrderID", orderId);
	}
}
