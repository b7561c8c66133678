/*
 * Wraps an Alipay cancel reply: is_success as text plus the nested CancelTradeAlipayResponse,
 * which is the only part with a getter.
 */
package com.ixtezo.pospal.model;

/**
 * 支付宝撤单应答
 */
public class CancelTradeAlipay {

	private String is_success;
	private CancelTradeAlipayResponse cancelTradeResponse;

	public void setIs_success(String is_success) {
		this.is_success = is_success;
	}

	public CancelTradeAlipayResponse getCancelTradeResponse() {
		return cancelTradeResponse;
	}

	public void setCancelTradeResponse(CancelTradeAlipayResponse cancelTradeResponse) {
		this.cancelTradeResponse = cancelTradeResponse;
	}
}
