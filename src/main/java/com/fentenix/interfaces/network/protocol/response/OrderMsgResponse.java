/*
 * Reads all fields of an order answer once, at construction. The getters return those copies, and
 * later changes to the JSON are not seen.
 */
package com.fentenix.interfaces.network.protocol.response;

import org.json.JSONObject;

/**
 * 下单应答
 */
public class OrderMsgResponse {
	public String OrderID;
	private int RetCode;
	private String PayParam;
	private String PayChannel_child;
	private String ErrorMsg;
	private String PayInfo;
	public String view_Schema;

	public OrderMsgResponse(JSONObject json) {
		OrderID = json.optString("OrderID");
		RetCode = json.optInt("RetCode", -1);
		PayParam = json.optString("PayParam");
		PayChannel_child = json.optString("PayChannel_child");
		ErrorMsg = json.optString("ErrorMsg");
		PayInfo = json.optString("PayInfo");
		view_Schema = json.optString("view_Schema");
	}

	public String getOrderID() {
		return OrderID;
	}

	public int getRetCode() {
		return RetCode;
	}

	public String getPayParam() {
		return PayParam;
	}

	public String getPayChannel_child() {
		return PayChannel_child;
	}

	public String getErrorMsg() {
		return ErrorMsg;
	}

	public String getPayInfo() {
		return PayInfo;
	}
}
