/*
 * Carries the fields of a refund as Gson maps them: each field is written to and read from JSON
 * under the upper-case key in its SerializedName annotation, not under its Java name. It holds no
 * logic, and every value, the fee included, is kept as a string.
 */
package com.ixtezo.pospal.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 退款
 */
public class Refund implements Serializable {

	/**
	 * Fixed so that Java serialization still accepts earlier serialized instances after compatible
	 * changes to the fields.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Renaming a Java field leaves the JSON unchanged, but changing an annotation value changes
	 * the key that is exchanged.
	 */
	@SerializedName("BUSI_ID")
	private String busiId;

	@SerializedName("OPER_ID")
	private String operId;

	@SerializedName("OUT_REFUND_NO")
	private String outRefundNo;

	/**
	 * Kept as a string, so the amount passes through exactly as given, with no numeric parsing or
	 * rounding.
	 */
	@SerializedName("CHARGE_REFUND_FEE")
	private String chargeRefundFee;

	@SerializedName("DEV_ID")
	private String devId;

	@SerializedName("CHARGE_CODE")
	private String chargeCode;

	@SerializedName("CHARGE_DOWN_CODE")
	private String chargeDownCode;

	@SerializedName("REFUND_SUBJECT")
	private String refundSubject;


	public String getRefundSubject() {
		return refundSubject;
	}

	public void setRefundSubject(String refundSubject) {
		this.refundSubject = refundSubject;
	}

	public String getBusiId() {
		return busiId;
	}

	public void setBusiId(String busiId) {
		this.busiId = busiId;
	}

	public String getOperId() {
		return operId;
	}

	public void setOperId(String operId) {
		this.operId = operId;
	}

	public String getOutRefundNo() {
		return outRefundNo;
	}

	public void setOutRefundNo(String outRefundNo) {
		this.outRefundNo = outRefundNo;
	}

	public String getChargeRefundFee() {
		return chargeRefundFee;
	}

	public void setChargeRefundFee(String chargeRefundFee) {
		this.chargeRefundFee = chargeRefundFee;
	}

	public String getDevId() {
		return devId;
	}

	public void setDevId(String devId) {
		this.devId = devId;
	}

	public String getChargeCode() {
		return chargeCode;
	}

	public void setChargeCode(String chargeCode) {
		this.chargeCode = chargeCode;
	}

	public String getChargeDownCode() {
		return chargeDownCode;
	}

	public void setChargeDownCode(String chargeDownCode) {
		this.chargeDownCode = chargeDownCode;
	}

}
