/*
 * Wraps an Alipay refund reply: sign, sign_type and the nested RefundResponse, each set through a
 * setter with no getter.
 */
package com.ixtezo.pospal.model;

/**
 * 支付宝退款应答
 */
public class RefundAlipay {

	private String sign;
	private String sign_type;
	private RefundResponse refundResponse;

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setSign_type(String sign_type) {
		this.sign_type = sign_type;
	}

	public void setRefundResponse(RefundResponse refundResponse) {
		this.refundResponse = refundResponse;
	}
}
