/*
 * Holds a WeChat pre-order reply as eleven strings. They are the return code and message, result
 * code, app and merchant ids, nonce, signature, prepay_id, trade_type, code_url and order number.
 * Each is set through a setter and none has a getter.
 */
package com.ixtezo.pospal.model;

/**
 * 微信预下单应答
 */
public class ResponseWeiXinInfo {

	private String return_code;
	private String return_msg;
	private String result_code;
	private String appid;
	private String mch_id;
	private String nonce_str;
	private String sign;
	/**
	 * prepay_id and code_url are stored as text exactly as received.
	 */
	private String prepay_id;
	private String trade_type;
	private String code_url;
	/**
	 * out_trade_no links the reply back to the order it was made for.
	 */
	private String out_trade_no;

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

	public void setPrepay_id(String prepay_id) {
		this.prepay_id = prepay_id;
	}

	public void setTrade_type(String trade_type) {
		this.trade_type = trade_type;
	}

	public void setCode_url(String code_url) {
		this.code_url = code_url;
	}

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}
}
