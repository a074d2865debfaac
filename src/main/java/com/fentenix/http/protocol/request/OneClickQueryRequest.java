/*
 * Query request for the state of the order with this server id.
 */
package com.fentenix.http.protocol.request;

/**
 * 查询订单
 */
public class OneClickQueryRequest extends BaseRequest {
	public static final String TYPE_QUERY = "query";

	public OneClickQueryRequest(String orderId) {
		super(TYPE_QUERY);
		put("OrderID", orderId);
	}
}
