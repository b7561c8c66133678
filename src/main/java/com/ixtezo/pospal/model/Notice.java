/*
 * Holds a notice's id, title and link as strings. The id can only be set, while title and href can
 * be read back.
 */
package com.ixtezo.pospal.model;

/**
 * 公告
 */
public class Notice {

	private String id;
	private String title;
	private String href;

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}
}
