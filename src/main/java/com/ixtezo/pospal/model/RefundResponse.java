/*
 * Holds an Alipay refund result as four strings: result code, order number, and a detail error
 * code with its description. All are set through setters only.
 */
package com.ixtezo.pospal.model;

/**
 * 支付宝退款结果
 */
public class RefundResponse {

	private String result_code;
	private String out_trade_no;
	/**
	 * The detail code and its description arrive as separate fields.
	 */
	private String detail_error_code;
	private String detail_error_des;

	public void setResult_code(String result_code) {
		this.result_code = result_code;
	}

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}

	public void setDetail_error_code(String detail_error_code) {
		this.detail_error_code = detail_error_code;
	}

	public void setDetail_error_des(String detail_error_des) {
		this.detail_error_des = detail_error_des;
	}
}
