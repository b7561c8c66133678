/*
 * Carries an update-check reply as four strings with getters and setters: APP_TYPE, the download
 * URL in APP_URL, the version in APP_VER, and APP_VER_RM.
 */
package com.ixtezo.pospal.model;

/**
 * 应用版本信息 (update check reply)
 */
public class AppVersionInfo {

	private String APP_TYPE;
	private String APP_URL;
	/**
	 * The version is text, so comparing it with the installed version means parsing it first.
	 */
	private String APP_VER;
	private String APP_VER_RM;

	public String getAPP_TYPE() {
		return APP_TYPE;
	}

	public void setAPP_TYPE(String APP_TYPE) {
		this.APP_TYPE = APP_TYPE;
	}

	public String getAPP_URL() {
		return APP_URL;
	}

	public void setAPP_URL(String APP_URL) {
		this.APP_URL = APP_URL;
	}

	public String getAPP_VER() {
		return APP_VER;
	}

	public void setAPP_VER(String APP_VER) {
		this.APP_VER = APP_VER;
	}

	public String getAPP_VER_RM() {
		return APP_VER_RM;
	}

	public void setAPP_VER_RM(String APP_VER_RM) {
		this.APP_VER_RM = APP_VER_RM;
	}
}
