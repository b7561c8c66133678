/*
 * Holds one row of trade statistics as four strings with getters and setters: a date string, a
 * count, an amount and a payment term.
 */
package com.ixtezo.pospal.model;

/**
 * 交易统计：one day's (or one channel's) trade count and total in fen.
 */
public class StatisticalChargeInfo {

	private String dtStr;
	/**
	 * Count and amount stay text, so summing several rows means parsing each value first.
	 */
	private String num;
	private String amount;
	/**
	 * paymentTerm lets rows be told apart by channel when a day holds more than one.
	 */
	private String paymentTerm;

	public String getDtStr() {
		return dtStr;
	}

	public void setDtStr(String dtStr) {
		this.dtStr = dtStr;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getPaymentTerm() {
		return paymentTerm;
	}

	public void setPaymentTerm(String paymentTerm) {
		this.paymentTerm = paymentTerm;
	}
}
