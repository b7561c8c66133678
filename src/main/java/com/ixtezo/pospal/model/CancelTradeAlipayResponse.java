/*
 * Holds an Alipay cancel result as four strings. Only result_code can be read back through a
 * getter; the two trade numbers and retry_flag have setters only.
 */
package com.ixtezo.pospal.model;

/**
 * 支付宝撤单结果
 */
public class CancelTradeAlipayResponse {

	private String result_code;
	private String out_trade_no;
	private String trade_no;
	private String retry_flag;

	public String getResult_code() {
		return result_code;
	}

	public void setResult_code(String result_code) {
		this.result_code = result_code;
	}

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}

	public void setTrade_no(String trade_no) {
		this.trade_no = trade_no;
	}

	public void setRetry_flag(String retry_flag) {
		this.retry_flag = retry_flag;
	}
}
