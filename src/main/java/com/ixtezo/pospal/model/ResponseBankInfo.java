/*
 * Serializable pair of an order number and a payment URL string, with only accessors.
 */
package com.ixtezo.pospal.model;

import java.io.Serializable;

public class ResponseBankInfo implements Serializable {
	/**
	 * A fixed value keeps Java deserialization of stored instances working after compatible
	 * changes.
	 */
	private static final long serialVersionUID = 855907718350274297L;
	private String out_order_no;
	private String bankPayURL;

	public String getOut_order_no() {
		return out_order_no;
	}

	public void setOut_order_no(String out_order_no) {
		this.out_order_no = out_order_no;
	}

	public String getBankPayURL() {
		return bankPayURL;
	}

	public void setBankPayURL(String bankPayURL) {
		this.bankPayURL = bankPayURL;
	}


}
