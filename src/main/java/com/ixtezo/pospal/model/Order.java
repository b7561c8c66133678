package com.ixtezo.pospal.model;

import com.google.gson.annotations.SerializedName;

/**
 * 订单 (the request body of preOrder and order)
 *
 * Serialised with Gson; fields left null are not written.
 */
public class Order {

	/**
	 * Pay channel type; "0" when the customer's code is scanned.
	 */
	@SerializedName("CHANNEL_TYPE")
	private String channelType;

	/**
	 * The customer's payment code as scanned.
	 */
	@SerializedName("DYNAMIC_ID")
	private String dynamicId;

	@SerializedName("DYNAMIC_ID_TYPE")
	private String dynamicIdType;

	/**
	 * The amount as typed on the keypad, in yuan (e.g. "12.35").
	 */
	@SerializedName("AMT")
	private String amt;

	@SerializedName("BUSI_ID")
	private String busiId;

	@SerializedName("DEV_ID")
	private String devId;

	@SerializedName("OPER_ID")
	private String operId;

	/**
	 * The merchant order number: current time in ms plus a random 0..999.
	 */
	@SerializedName("CHARGE_CODE")
	private String chargeCode;

	@SerializedName("REGISTER_ID")
	private String REGISTER_ID;

	/**
	 * The cashier's note.
	 */
	@SerializedName("MERCHANTPARA")
	private String merchantPara;

	/**
	 * "1" for an order whose code the customer scans.
	 */
	@SerializedName("CHARGE_TYPE")
	private String chargeType;

	public void setChannelType(String channelType) {
		this.channelType = channelType;
	}

	public void setDynamicId(String dynamicId) {
		this.dynamicId = dynamicId;
	}

	public void setDynamicIdType(String dynamicIdType) {
		this.dynamicIdType = dynamicIdType;
	}

	public void setAmt(String amt) {
		this.amt = amt;
	}

	public void setBusiId(String busiId) {
		this.busiId = busiId;
	}

	public void setDevId(String devId) {
		this.devId = devId;
	}

	public void setOperId(String operId) {
		this.operId = operId;
	}

	public void setChargeCode(String chargeCode) {
		this.chargeCode = chargeCode;
	}

	public void setREGISTER_ID(String REGISTER_ID) {
		this.REGISTER_ID = REGISTER_ID;
	}

	public void setMerchantPara(String merchantPara) {
		this.merchantPara = merchantPara;
	}

	public void setChargeType(String chargeType) {
		this.chargeType = chargeType;
	}
}
