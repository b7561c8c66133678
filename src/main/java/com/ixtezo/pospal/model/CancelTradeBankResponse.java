/*
 * Holds a bank cancel reply: order and refund order numbers, batch and voucher numbers, host date
 * and time, remarks, pay and notify types, iRspRef, status, and the amount as a boxed Double. All
 * values are set through setters.
 */
package com.ixtezo.pospal.model;

/**
 * 银行撤单应答
 */
public class CancelTradeBankResponse {

	private String orderNo;
	/**
	 * NaN when the reply has no numeric amount.
	 */
	private Double amount;
	private String batchNo;
	private String voucherNo;
	/**
	 * Date and time arrive as separate strings and are kept apart, not joined.
	 */
	private String hostDate;
	private String hostTime;
	private String merchantRemarks;
	private String payType;
	private String notifyType;
	private String iRspRef;
	/**
	 * A refund order number kept alongside, and separate from, the original orderNo.
	 */
	private String refundOrderNo;
	private String status;

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	/**
	 * Takes a boxed Double, so null is accepted and stored as is.
	 */
	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}

	public void setVoucherNo(String voucherNo) {
		this.voucherNo = voucherNo;
	}

	public void setHostDate(String hostDate) {
		this.hostDate = hostDate;
	}

	public void setHostTime(String hostTime) {
		this.hostTime = hostTime;
	}

	public void setMerchantRemarks(String merchantRemarks) {
		this.merchantRemarks = merchantRemarks;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public void setNotifyType(String notifyType) {
		this.notifyType = notifyType;
	}

	public void setiRspRef(String iRspRef) {
		this.iRspRef = iRspRef;
	}

	public void setRefundOrderNo(String refundOrderNo) {
		this.refundOrderNo = refundOrderNo;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
