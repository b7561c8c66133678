/*
 * Keeps the latest login reply in one lazily created instance per class loader. Values enter only
 * through setters, so a new reply overwrites fields in place. Any field a later reply does not set
 * keeps the previous login's value, so callers that need a clean state must set every field.
 * getInstance is synchronized, so concurrent first calls create only one object.
 */
package com.ixtezo.pospal.model;

import java.util.List;

/**
 * 登录应答（单例）
 *
 * JsonHelper.getLoginServiceResponse writes the last login reply into the one instance.
 */
public class LoginResponse {

	/**
	 * Static, so the instance lives as long as the class stays loaded.
	 */
	private static LoginResponse instance;

	private String KEY;
	private String ID;
	private String BUSI_ID;
	private String BUSI_NAME;
	private String BUSI_TYPE;
	private String CHARGE_MODE;
	private String PROFIT;
	private String AMOUNT_LIMIT;
	private String REFUND_AT_SCENE;
	private String TIME_LIMIT;
	private String USER_ID;
	private String LOGIN_NAME;
	/**
	 * LOGIN_PWD and KEY are ordinary String fields held for the life of the instance.
	 */
	private String LOGIN_PWD;
	private String OP_NAME;
	private String LOGIN_TIME;
	private String IMEI;
	private String TE_TYPE;
	private String APP_VER;
	private String USER_TYPE;
	private String USER_STATE;
	/**
	 * The channel list is kept by reference, not copied.
	 */
	private List<PayChannel> BUSI_PAY_CHANNELS;

	/**
	 * The private constructor makes getInstance the only way to obtain the object.
	 */
	private LoginResponse() {
	}

	/**
	 * Synchronized on the class, so the null check and creation happen as one step; every later
	 * call also takes the lock.
	 */
	public static synchronized LoginResponse getInstance() {
		if (instance == null) {
			instance = new LoginResponse();
		}
		return instance;
	}

	public void setKEY(String KEY) {
		this.KEY = KEY;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public void setBUSI_ID(String BUSI_ID) {
		this.BUSI_ID = BUSI_ID;
	}

	public void setBUSI_NAME(String BUSI_NAME) {
		this.BUSI_NAME = BUSI_NAME;
	}

	public void setBUSI_TYPE(String BUSI_TYPE) {
		this.BUSI_TYPE = BUSI_TYPE;
	}

	public void setCHARGE_MODE(String CHARGE_MODE) {
		this.CHARGE_MODE = CHARGE_MODE;
	}

	public void setPROFIT(String PROFIT) {
		this.PROFIT = PROFIT;
	}

	public void setAMOUNT_LIMIT(String AMOUNT_LIMIT) {
		this.AMOUNT_LIMIT = AMOUNT_LIMIT;
	}

	public void setREFUND_AT_SCENE(String REFUND_AT_SCENE) {
		this.REFUND_AT_SCENE = REFUND_AT_SCENE;
	}

	public void setTIME_LIMIT(String TIME_LIMIT) {
		this.TIME_LIMIT = TIME_LIMIT;
	}

	public void setUSER_ID(String USER_ID) {
		this.USER_ID = USER_ID;
	}

	public void setLOGIN_NAME(String LOGIN_NAME) {
		this.LOGIN_NAME = LOGIN_NAME;
	}

	public void setLOGIN_PWD(String LOGIN_PWD) {
		this.LOGIN_PWD = LOGIN_PWD;
	}

	public void setOP_NAME(String OP_NAME) {
		this.OP_NAME = OP_NAME;
	}

	public void setLOGIN_TIME(String LOGIN_TIME) {
		this.LOGIN_TIME = LOGIN_TIME;
	}

	public void setIMEI(String IMEI) {
		this.IMEI = IMEI;
	}

	public void setTE_TYPE(String TE_TYPE) {
		this.TE_TYPE = TE_TYPE;
	}

	public void setAPP_VER(String APP_VER) {
		this.APP_VER = APP_VER;
	}

	public void setUSER_TYPE(String USER_TYPE) {
		this.USER_TYPE = USER_TYPE;
	}

	public void setUSER_STATE(String USER_STATE) {
		this.USER_STATE = USER_STATE;
	}

	public void setBUSI_PAY_CHANNELS(List<PayChannel> BUSI_PAY_CHANNELS) {
		this.BUSI_PAY_CHANNELS = BUSI_PAY_CHANNELS;
	}
}
