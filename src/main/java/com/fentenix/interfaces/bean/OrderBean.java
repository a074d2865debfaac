/*
 * Serializable order description passed to a channel: the signed transdata string, the merchant
 * order id, the fee id and the channel name. FenteNix fills transID from cporderid and feeID from
 * waresid.
 */
package com.fentenix.interfaces.bean;

import java.io.Serializable;

public class OrderBean implements Serializable {
	/**
	 * A fixed serial version keeps stored beans readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String transdata;
	private String transID;
	private String feeID;
	private String payChannel;

	public String getTransdata() {
		return transdata;
	}

	public void setTransdata(String transdata) {
		this.transdata = transdata;
	}

	public String getTransID() {
		return transID;
	}

	public void setTransID(String transID) {
		this.transID = transID;
	}

	public String getFeeID() {
		return feeID;
	}

	public void setFeeID(String feeID) {
		this.feeID = feeID;
	}

	public String getPayChannel() {
		return payChannel;
	}

	public void setPayChannel(String payChannel) {
		this.payChannel = payChannel;
	}
}
