/*
 * Reports the outcome of a service call: a success flag plus an error code and message. The code
 * has only a setter, while the flag and the message can be read.
 */
package com.ixtezo.pospal.model;

/**
 * 服务调用结果
 */
public class ServiceResult {

	/**
	 * False until a reply reports success.
	 */
	private boolean isSucc;
	/**
	 * Kept as text; no code value is interpreted here.
	 */
	private String errCode;
	private String errMsg;

	public boolean getIsSucc() {
		return isSucc;
	}

	public void setIsSucc(boolean isSucc) {
		this.isSucc = isSucc;
	}

	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}
}
