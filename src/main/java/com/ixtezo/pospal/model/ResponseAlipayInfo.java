/*
 * Wraps an Alipay pre-order reply: the AlipayInfo body with its sign and sign_type, all set
 * through setters only.
 */
package com.ixtezo.pospal.model;

/**
 * 支付宝预下单应答
 */
public class ResponseAlipayInfo {

	private AlipayInfo alipay;
	private String sign;
	private String sign_type;

	public void setAlipay(AlipayInfo alipay) {
		this.alipay = alipay;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setSign_type(String sign_type) {
		this.sign_type = sign_type;
	}
}
