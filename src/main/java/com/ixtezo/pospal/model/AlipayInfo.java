/*
 * Holds an Alipay pre-order reply as five strings: the order number, the QR code content, two
 * picture URLs and a voucher type, each set through a setter.
 */
package com.ixtezo.pospal.model;

/**
 * 支付宝预下单结果
 */
public class AlipayInfo {

	private String out_trade_no;
	/**
	 * The code content itself, kept apart from the two picture links.
	 */
	private String qr_code;
	private String pic_url;
	private String small_pic_url;
	private String voucher_type;

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}

	public void setQr_code(String qr_code) {
		this.qr_code = qr_code;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public void setSmall_pic_url(String small_pic_url) {
		this.small_pic_url = small_pic_url;
	}

	public void setVoucher_type(String voucher_type) {
		this.voucher_type = voucher_type;
	}
}
