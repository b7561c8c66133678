/*
 * Holds a WeChat cancel (refund) reply as fourteen strings, each set through a setter. They cover
 * the return and result codes with the message, the app and merchant ids, nonce and signature, the
 * transaction and order numbers, refund number and id, refund channel, and refund and coupon
 * refund fees.
 */
package com.ixtezo.pospal.model;

/**
 * 微信撤单（退款）应答
 */
public class CancelTradeWeiXinResponse {

	/**
	 * return_code and result_code are separate fields; a caller checking the outcome has to look
	 * at both.
	 */
	private String return_code;
	private String return_msg;
	private String result_code;
	private String appid;
	private String mch_id;
	private String nonce_str;
	private String sign;
	private String transaction_id;
	private String out_trade_no;
	private String out_refund_no;
	private String refund_id;
	private String refund_channel;
	/**
	 * refund_fee and coupon_refund_fee are kept as text; any arithmetic on them needs parsing
	 * first.
	 */
	private String refund_fee;
	private String coupon_refund_fee;

	public void setReturn_code(String return_code) {
		this.return_code = return_code;
	}

	public void setReturn_msg(String return_msg) {
		this.return_msg = return_msg;
	}

	public void setResult_code(String result_code) {
		this.result_code = result_code;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void setMch_id(String mch_id) {
		this.mch_id = mch_id;
	}

	public void setNonce_str(String nonce_str) {
		this.nonce_str = nonce_str;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setTransaction_id(String transaction_id) {
		this.transaction_id = transaction_id;
	}

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}

	public void setOut_refund_no(String out_refund_no) {
		this.out_refund_no = out_refund_no;
	}

	public void setRefund_id(String refund_id) {
		this.refund_id = refund_id;
	}

	public void setRefund_channel(String refund_channel) {
		this.refund_channel = refund_channel;
	}

	public void setRefund_fee(String refund_fee) {
		this.refund_fee = refund_fee;
	}

	public void setCoupon_refund_fee(String coupon_refund_fee) {
		this.coupon_refund_fee = coupon_refund_fee;
	}
}
