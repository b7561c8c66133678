package com.ixtezo.pospal.model;

import java.io.Serializable;

/**
 * 资金渠道明细：one fund source of a trade and the amount it paid.
 */
public class TradeFundBill implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Display name of the fund channel (SysHelp.getFundChannel).
	 */
	private String fund_channel;
	/**
	 * Amount in yuan, as the gateway sent it.
	 */
	private String amount;

	public String getFund_channel() {
		return fund_channel;
	}

	public void setFund_channel(String fund_channel) {
		this.fund_channel = fund_channel;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}
}
