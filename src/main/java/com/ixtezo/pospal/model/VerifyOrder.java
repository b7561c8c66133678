/*
 * Serializable holder for the details of one verified order: goods, amount, order dates, and the
 * verification serial, date and code. Every field is a String with plain accessors, so no parsing
 * or validation happens here.
 */
package com.ixtezo.pospal.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape; adding or removing a
 * field changes it and makes earlier serialized instances fail to deserialize with
 * InvalidClassException.
 */
public class VerifyOrder implements Serializable {
	private String goodsName;
	/**
	 * Amounts, counts and dates are stored as text, so callers must parse them and choose any
	 * format themselves.
	 */
	private String amount;
	private String goodsCount;
	private String goodsSpec;
	private String remarks;
	private String tradeCode;
	private String orderDate;
	private String orderValidity;
	private String verifySerial;
	private String verifyDate;
	private String verifyCode;

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getGoodsCount() {
		return goodsCount;
	}

	public void setGoodsCount(String goodsCount) {
		this.goodsCount = goodsCount;
	}

	public String getGoodsSpec() {
		return goodsSpec;
	}

	public void setGoodsSpec(String goodsSpec) {
		this.goodsSpec = goodsSpec;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getTradeCode() {
		return tradeCode;
	}

	public void setTradeCode(String tradeCode) {
		this.tradeCode = tradeCode;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public String getOrderValidity() {
		return orderValidity;
	}

	public void setOrderValidity(String orderValidity) {
		this.orderValidity = orderValidity;
	}

	public String getVerifySerial() {
		return verifySerial;
	}

	public void setVerifySerial(String verifySerial) {
		this.verifySerial = verifySerial;
	}

	public String getVerifyDate() {
		return verifyDate;
	}

	public void setVerifyDate(String verifyDate) {
		this.verifyDate = verifyDate;
	}

	public String getVerifyCode() {
		return verifyCode;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}

}
