/*
 * A Volley string request whose body and content type depend on the constructor: none, so Volley's
 * default form handling from getParams applies; a preformatted form string; or a raw body labelled
 * with an application type. All three share the retry policy from CommonConstant and decode
 * replies with UTF-8 as the default charset.
 */
package com.ixtezo.pospal.util;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.ixtezo.pospal.common.CommonConstant;

import java.io.UnsupportedEncodingException;

/**
 * 字符串请求：可带表单参数串，或带"xml"/"json"请求体
 */
public class KStringRequest extends StringRequest {

	private String contentType;

	private String body;

	public KStringRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
		setRetryPolicy(new DefaultRetryPolicy(CommonConstant.R_SOCKET_TIMEOUT,
				CommonConstant.MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	/**
	 * 表单参数串，如 "a=1&b=2"
	 */
	public KStringRequest(int method, String url, String params, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		this(method, url, listener, errorListener);
		this.contentType = "application/x-www-form-urlencoded; charset=UTF-8";
		this.body = params;
	}

	/**
	 * type为"xml"或"json"，body为请求体
	 */
	public KStringRequest(int method, String url, String type, String body,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		this(method, url, listener, errorListener);
		// For type "json" the header becomes "application/json; charset=UTF-8"; the type is
		// inserted as given, without a check.
		this.contentType = "application/" + type + "; charset=UTF-8";
		this.body = body;
	}

	@Override
	public String getBodyContentType() {
		// contentType is null only for the first constructor.
		return contentType != null ? contentType : super.getBodyContentType();
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		if (body == null) {
			// A null body, from the first constructor or a null argument, falls back to the
			// parameters from getParams.
			return super.getBody();
		}
		try {
			return body.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return body.getBytes();
		}
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			// Unlike StringRequest's own parsing, a reply without a charset is read as UTF-8; an
			// unknown charset falls back to the platform default.
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.data);
		}
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}
}
