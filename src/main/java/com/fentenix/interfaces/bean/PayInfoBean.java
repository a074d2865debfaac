/*
 * Plain holder pairing the channel's pay parameters with the server order id they belong to.
 */
package com.fentenix.interfaces.bean;

public class PayInfoBean {
	private String payParam;
	private String orderID;

	public String getPayParam() {
		return payParam;
	}

	public void setPayParam(String payParam) {
		this.payParam = payParam;
	}

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}
}
