/*
 * A Volley POST request that sends a map as a URL-encoded form and delivers the reply, parsed as a
 * JSONObject, to the listener. Its static encodeParams and parseJson are also used by
 * KJsonObjectRequest, so a change to them affects both request types.
 */
package com.ixtezo.pospal.util;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ixtezo.pospal.common.CommonConstant;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 以表单方式POST参数，返回JSON对象
 */
public class JsonObjectPostRequest extends Request<JSONObject> {

	private Response.Listener<JSONObject> listener;

	private Map<String, String> params;

	public JsonObjectPostRequest(String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, Map<String, String> params) {
		super(Method.POST, url, errorListener);
		this.listener = listener;
		this.params = params;
		// Timeout and retry count come from CommonConstant, with Volley's default backoff
		// multiplier.
		setRetryPolicy(new DefaultRetryPolicy(CommonConstant.R_SOCKET_TIMEOUT,
				CommonConstant.MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	@Override
	public String getBodyContentType() {
		return "application/x-www-form-urlencoded; charset=UTF-8";
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		try {
			return encodeParams(params);
		} catch (UnsupportedEncodingException e) {
			// getBody may only throw AuthFailureError, so the encoding failure is wrapped in one.
			throw new AuthFailureError(e.getMessage());
		}
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		return parseJson(response);
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		listener.onResponse(response);
	}

	/**
	 * 参数编码为 a=1&b=2（UTF-8）
	 */
	static byte[] encodeParams(Map<String, String> params) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		// Pairs follow the map's iteration order; {a="1 2", b=null} gives "a=1+2&b=", since
		// URLEncoder turns a space into "+" and a null value is sent as empty. An empty map gives
		// an empty body.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
		}
		return sb.toString().getBytes("UTF-8");
	}

	/**
	 * 应答体解析为JSON对象，默认UTF-8
	 */
	static Response<JSONObject> parseJson(NetworkResponse response) {
		try {
			// The charset comes from the Content-Type header, UTF-8 when absent; a reply that is
			// not a JSON object, such as an array, becomes a ParseError instead of reaching the
			// listener.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
	}
}
