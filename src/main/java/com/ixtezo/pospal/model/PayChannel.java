/*
 * Plain holder for one payment channel row; DbHelper copies each field to and from the matching
 * pay_channel column, and every field is a String except RES_ID.
 */
package com.ixtezo.pospal.model;

/**
 * 支付通道
 */
public class PayChannel {

	private String ID;
	private String BUSI_ID;
	private String PAYMENT_NAME;
	private String PAYMENT_TYPE;
	private String PAY_CHANNEL_ID;
	/**
	 * Stored in an INTEGER column, so numeric text such as "10" is kept as a number and sorts
	 * after "9" when channels are listed by sort_no.
	 */
	private String SORT_NO;
	private int RES_ID;

	public String getBUSI_ID() {
		return BUSI_ID;
	}

	public void setBUSI_ID(String bUSI_ID) {
		BUSI_ID = bUSI_ID;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getPAYMENT_NAME() {
		return PAYMENT_NAME;
	}

	public void setPAYMENT_NAME(String pAYMENT_NAME) {
		PAYMENT_NAME = pAYMENT_NAME;
	}

	public String getPAYMENT_TYPE() {
		return PAYMENT_TYPE;
	}

	public void setPAYMENT_TYPE(String pAYMENT_TYPE) {
		PAYMENT_TYPE = pAYMENT_TYPE;
	}

	public String getPAY_CHANNEL_ID() {
		return PAY_CHANNEL_ID;
	}

	public void setPAY_CHANNEL_ID(String pAY_CHANNEL_ID) {
		PAY_CHANNEL_ID = pAY_CHANNEL_ID;
	}

	public String getSORT_NO() {
		return SORT_NO;
	}

	public void setSORT_NO(String sORT_NO) {
		SORT_NO = sORT_NO;
	}

	public int getRES_ID() {
		return RES_ID;
	}

	public void setRES_ID(int rES_ID) {
		RES_ID = rES_ID;
	}

}
