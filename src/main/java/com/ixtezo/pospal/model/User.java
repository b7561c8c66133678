package com.ixtezo.pospal.model;

import java.util.List;

/**
 * 登录用户
 *
 * Filled by JsonHelper.parseLoginServiceResponse and stored in the user table by DbHelper.
 * busiId, profit and channels are not columns of that table, so a User read back from DbHelper
 * has them null until a caller sets them (channels: DbHelper.getPayChannels()).
 */
public class User {

	/**
	 * Row key (_id); DbHelper fills it with the same value as userId.
	 */
	private int id;
	private int userId;
	private String loginName;
	private String loginPwd;
	private String opName;
	private String loginTime;
	private String imei;
	/**
	 * Terminal type; 5 is the Landi terminal with a built-in printer.
	 */
	private int teType;
	private int appVer;
	private int userType;
	private int userState;
	private String busiId;
	/**
	 * Merchant code (company.code), sent as busiCode / BUSI_ID.
	 */
	private String code;
	private String busiName;
	private int busiType;
	private int chargeMode;
	private String profit;
	/**
	 * Largest amount in yuan one payment may take; 0 means none was given.
	 */
	private int amountLimit;
	/**
	 * 0: a cancel is only an application to the back office.
	 */
	private int refundAtScene;
	private int timeLimit;
	/**
	 * busiKey, signs gateway requests.
	 */
	private String key;
	/**
	 * verifyKey, signs verify record queries.
	 */
	private String verifyKey;
	/**
	 * "1": scan the customer's code; "2": show a code for the customer to scan.
	 */
	private String payWay = "1";
	/**
	 * "1": type the coupon code; "2": scan it.
	 */
	private String verifyWay = "1";
	/**
	 * "2": print through the Bluetooth printer; "1": off.
	 */
	private String bluetooth = "1";
	private List<PayChannel> channels;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getLoginPwd() {
		return loginPwd;
	}

	public void setLoginPwd(String loginPwd) {
		this.loginPwd = loginPwd;
	}

	public String getOpName() {
		return opName;
	}

	public void setOpName(String opName) {
		this.opName = opName;
	}

	public String getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(String loginTime) {
		this.loginTime = loginTime;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public int getTeType() {
		return teType;
	}

	public void setTeType(int teType) {
		this.teType = teType;
	}

	public int getAppVer() {
		return appVer;
	}

	public void setAppVer(int appVer) {
		this.appVer = appVer;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public int getUserState() {
		return userState;
	}

	public void setUserState(int userState) {
		this.userState = userState;
	}

	public void setBusiId(String busiId) {
		this.busiId = busiId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getBusiName() {
		return busiName;
	}

	public void setBusiName(String busiName) {
		this.busiName = busiName;
	}

	public int getBusiType() {
		return busiType;
	}

	public void setBusiType(int busiType) {
		this.busiType = busiType;
	}

	public int getChargeMode() {
		return chargeMode;
	}

	public void setChargeMode(int chargeMode) {
		this.chargeMode = chargeMode;
	}

	public void setProfit(String profit) {
		this.profit = profit;
	}

	public int getAmountLimit() {
		return amountLimit;
	}

	public void setAmountLimit(int amountLimit) {
		this.amountLimit = amountLimit;
	}

	public int getRefundAtScene() {
		return refundAtScene;
	}

	public void setRefundAtScene(int refundAtScene) {
		this.refundAtScene = refundAtScene;
	}

	public int getTimeLimit() {
		return timeLimit;
	}

	public void setTimeLimit(int timeLimit) {
		this.timeLimit = timeLimit;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getVerifyKey() {
		return verifyKey;
	}

	public void setVerifyKey(String verifyKey) {
		this.verifyKey = verifyKey;
	}

	public String getPayWay() {
		return payWay;
	}

	public void setPayWay(String payWay) {
		this.payWay = payWay;
	}

	public String getVerifyWay() {
		return verifyWay;
	}

	public void setVerifyWay(String verifyWay) {
		this.verifyWay = verifyWay;
	}

	public String getBluetooth() {
		return bluetooth;
	}

	public void setBluetooth(String bluetooth) {
		this.bluetooth = bluetooth;
	}

	public List<PayChannel> getChannels() {
		return channels;
	}

	public void setChannels(List<PayChannel> channels) {
		this.channels = channels;
	}
}
