/*
 * Holds one trade as read back from the server. It covers three order numbers, total and coupon
 * fees, merchant and operator identity, channel, type, state and subject, begin and end times,
 * payer and seller fields, WeChat order fields, POS fields and the fund bills. Every scalar is a
 * String, so fees and times pass through unparsed. Being Serializable lets a whole trade move as
 * one object, provided the TradeFundBill list is itself a serializable List.
 */
package com.ixtezo.pospal.model;

import java.io.Serializable;
import java.util.List;

/**
 * 交易（订单）信息
 *
 * Amounts are the gateway's text in fen (total_fee, coupon_fee); times are its text as sent.
 * Carried between screens as an Intent extra, with its fund bills.
 */
public class ChargeInfo implements Serializable {

	/**
	 * Java serialization compares this value on reading; changing it makes previously written
	 * instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The merchant order number this app generated (CHARGE_CODE).
	 */
	private String chargeCode;
	/**
	 * The gateway's order number (CHARGE_DOWN_CODE).
	 */
	private String out_trade_no;
	/**
	 * The channel's trade number (Alipay, WeChat or bank).
	 */
	private String trade_no;
	/**
	 * total_fee and coupon_fee are kept as text; subtracting one from the other means parsing
	 * both.
	 */
	private String total_fee;
	private String coupon_fee;
	/**
	 * Merchant and operator fields follow; OP_ID has a setter but no getter.
	 */
	private String BUSI_ID;
	private String OP_ID;
	private String OP_IMEI;
	private String OP_NAME;
	/**
	 * Channel type (CHANNEL_TYPE).
	 */
	private String PAYMENT_TERM;
	/**
	 * CHARGE_TYPE and SUBJECT have setters only, while STATE can also be read.
	 */
	private String CHARGE_TYPE;
	private String STATE;
	private String SUBJECT;
	/**
	 * BEGIN_TIME and BEGIN_TIME_STR are separate fields, and both have getters; END_TIME_STR has a
	 * setter only.
	 */
	private String BEGIN_TIME;
	private String BEGIN_TIME_STR;
	private String END_TIME_STR;
	/**
	 * The cashier's note (MERCHANTPARA).
	 */
	private String merchantPara;
	/**
	 * From here to TRANSACTION_ID the payer, seller and order fields are stored through setters
	 * only.
	 */
	private String PAY_EMAIL;
	private String PAY_ID;
	private String seller_email;
	private String seller_id;
	private String appid;
	private String BANK_TYPE;
	private String body;
	private String FEE_TYPE;
	private String IS_SUBSCRIBE;
	private String mch_id;
	private String notify_url;
	private String openid;
	private String spbill_create_ip;
	private String time_start;
	private String time_expire;
	private String trade_type;
	private String TRANSACTION_ID;
	/**
	 * The four POS fields are set only and are not read back by this class.
	 */
	private String POS_ID;
	private String POS_OP_ID;
	private String POS_OP_NAME;
	private String POS_DEV_ID;
	/**
	 * Stored by reference; setTradeFundBills does not copy, so later changes to the caller's list
	 * show up here.
	 */
	private List<TradeFundBill> tradeFundBills;

	public String getChargeCode() {
		return chargeCode;
	}

	public void setChargeCode(String chargeCode) {
		this.chargeCode = chargeCode;
	}

	public String getOut_trade_no() {
		return out_trade_no;
	}

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}

	public String getTrade_no() {
		return trade_no;
	}

	public void setTrade_no(String trade_no) {
		this.trade_no = trade_no;
	}

	public String getTotal_fee() {
		return total_fee;
	}

	public void setTotal_fee(String total_fee) {
		this.total_fee = total_fee;
	}

	public String getCoupon_fee() {
		return coupon_fee;
	}

	public void setCoupon_fee(String coupon_fee) {
		this.coupon_fee = coupon_fee;
	}

	public String getBUSI_ID() {
		return BUSI_ID;
	}

	public void setBUSI_ID(String BUSI_ID) {
		this.BUSI_ID = BUSI_ID;
	}

	public void setOP_ID(String OP_ID) {
		this.OP_ID = OP_ID;
	}

	public String getOP_IMEI() {
		return OP_IMEI;
	}

	public void setOP_IMEI(String OP_IMEI) {
		this.OP_IMEI = OP_IMEI;
	}

	public String getOP_NAME() {
		return OP_NAME;
	}

	public void setOP_NAME(String OP_NAME) {
		this.OP_NAME = OP_NAME;
	}

	public String getPAYMENT_TERM() {
		return PAYMENT_TERM;
	}

	public void setPAYMENT_TERM(String PAYMENT_TERM) {
		this.PAYMENT_TERM = PAYMENT_TERM;
	}

	public void setCHARGE_TYPE(String CHARGE_TYPE) {
		this.CHARGE_TYPE = CHARGE_TYPE;
	}

	public String getSTATE() {
		return STATE;
	}

	public void setSTATE(String STATE) {
		this.STATE = STATE;
	}

	public void setSUBJECT(String SUBJECT) {
		this.SUBJECT = SUBJECT;
	}

	public String getBEGIN_TIME() {
		return BEGIN_TIME;
	}

	public void setBEGIN_TIME(String BEGIN_TIME) {
		this.BEGIN_TIME = BEGIN_TIME;
	}

	public String getBEGIN_TIME_STR() {
		return BEGIN_TIME_STR;
	}

	public void setBEGIN_TIME_STR(String BEGIN_TIME_STR) {
		this.BEGIN_TIME_STR = BEGIN_TIME_STR;
	}

	public void setEND_TIME_STR(String END_TIME_STR) {
		this.END_TIME_STR = END_TIME_STR;
	}

	public String getMerchantPara() {
		return merchantPara;
	}

	public void setMerchantPara(String merchantPara) {
		this.merchantPara = merchantPara;
	}

	public void setPAY_EMAIL(String PAY_EMAIL) {
		this.PAY_EMAIL = PAY_EMAIL;
	}

	public void setPAY_ID(String PAY_ID) {
		this.PAY_ID = PAY_ID;
	}

	public void setSeller_email(String seller_email) {
		this.seller_email = seller_email;
	}

	public void setSeller_id(String seller_id) {
		this.seller_id = seller_id;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void setBANK_TYPE(String BANK_TYPE) {
		this.BANK_TYPE = BANK_TYPE;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setFEE_TYPE(String FEE_TYPE) {
		this.FEE_TYPE = FEE_TYPE;
	}

	public void setIS_SUBSCRIBE(String IS_SUBSCRIBE) {
		this.IS_SUBSCRIBE = IS_SUBSCRIBE;
	}

	public void setMch_id(String mch_id) {
		this.mch_id = mch_id;
	}

	public void setNotify_url(String notify_url) {
		this.notify_url = notify_url;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public void setSpbill_create_ip(String spbill_create_ip) {
		this.spbill_create_ip = spbill_create_ip;
	}

	public void setTime_start(String time_start) {
		this.time_start = time_start;
	}

	public void setTime_expire(String time_expire) {
		this.time_expire = time_expire;
	}

	public void setTrade_type(String trade_type) {
		this.trade_type = trade_type;
	}

	public void setTRANSACTION_ID(String TRANSACTION_ID) {
		this.TRANSACTION_ID = TRANSACTION_ID;
	}

	public void setPOS_ID(String POS_ID) {
		this.POS_ID = POS_ID;
	}

	public void setPOS_OP_ID(String POS_OP_ID) {
		this.POS_OP_ID = POS_OP_ID;
	}

	public void setPOS_OP_NAME(String POS_OP_NAME) {
		this.POS_OP_NAME = POS_OP_NAME;
	}

	public void setPOS_DEV_ID(String POS_DEV_ID) {
		this.POS_DEV_ID = POS_DEV_ID;
	}

	/**
	 * Returns the stored list itself, so changes made through it alter this trade.
	 */
	public List<TradeFundBill> getTradeFundBills() {
		return tradeFundBills;
	}

	public void setTradeFundBills(List<TradeFundBill> tradeFundBills) {
		this.tradeFundBills = tradeFundBills;
	}
}
