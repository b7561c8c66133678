/*
 * A Volley JSON request that either posts a JSON string body through JsonRequest or, when built
 * with a parameter map, posts the map as a URL-encoded form; either way the reply is parsed by
 * JsonObjectPostRequest.parseJson.
 */
package com.ixtezo.pospal.util;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonRequest;
import com.ixtezo.pospal.common.CommonConstant;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 返回JSON对象的请求：带表单参数，或带JSON请求体
 */
public class KJsonObjectRequest extends JsonRequest<JSONObject> {

	private Map<String, String> params;

	/**
	 * 以表单方式提交参数
	 */
	public KJsonObjectRequest(String url, Map<String, String> params, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		this(Method.POST, url, null, listener, errorListener);
		// params is set only after the chained constructor returns, which works because getBody
		// and getBodyContentType read it when the request is sent, not when it is built.
		this.params = params;
	}

	public KJsonObjectRequest(int method, String url, String body, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(method, url, body, listener, errorListener);
		setRetryPolicy(new DefaultRetryPolicy(CommonConstant.R_SOCKET_TIMEOUT,
				CommonConstant.MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return params;
	}

	@Override
	public String getBodyContentType() {
		// A null params field marks the JSON-body form, so content type and body fall back to
		// JsonRequest.
		return params != null ? "application/x-www-form-urlencoded; charset=UTF-8" : super.getBodyContentType();
	}

	@Override
	public byte[] getBody() {
		if (params == null) {
			return super.getBody();
		}
		try {
			return JsonObjectPostRequest.encodeParams(params);
		} catch (UnsupportedEncodingException e) {
			// An encoding failure yields a null body instead of an exception.
			return null;
		}
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		return JsonObjectPostRequest.parseJson(response);
	}
}
