/*
 * A request parameter name and value fixed at construction; with no setters, a pair cannot change
 * afterwards.
 */
package com.ixtezo.pospal.model;

/**
 * 名称/值对 (one request parameter)
 */
public class KNameValuePair {

	private String name;
	private String value;

	public KNameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
