/*
 * Order request carrying the bean's signed transdata, pay channel and fee id.
 */
package com.fentenix.http.protocol.request;

import com.fentenix.interfaces.bean.OrderBean;

/**
 * 下单
 */
public class OneClickOrderRequest extends BaseRequest {
	public static final String TYPE_ORDER = "order";

	public OneClickOrderRequest(OrderBean orderBean) {
		super(TYPE_ORDER);
		// Values are copied at construction, so later changes to the bean do not alter this
		// request.
		put("transdata", orderBean.getTransdata());
		put("PayChannel", orderBean.getPayChannel());
		put("FeeID", orderBean.getFeeID());
	}
}
