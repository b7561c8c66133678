/*
 * Owns the single Volley request queue, built with an HurlStack whose UrlRewriter passes every URL
 * through rewrite. getInstance(handler, context) registers the reply Handler with NetWorkHelper
 * before returning the shared instance, and getDataFromServer later hands each reply body to that
 * Handler under the caller's message code.
 */
package com.ixtezo.pospal.util;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.ixtezo.pospal.common.NetWorkHelper;

import java.util.Map;

/**
 * 全局唯一的Volley请求队列。
 * 设置了系统属性 pospal.gateway 时，网关地址 https://pay.example[:7000] 改写为该属性的值。
 */
public class HttpUtil {

	private static final String GATEWAY_PROPERTY = "pospal.gateway";

	private static final String[] GATEWAY_PREFIXES = { "https://pay.example:7000", "https://pay.example" };

	private static HttpUtil instance;

	private RequestQueue requestQueue;

	private HttpUtil(Context context) {
		// Using the application context keeps the long-lived queue from holding on to an activity.
		requestQueue = Volley.newRequestQueue(context.getApplicationContext(),
				new HurlStack(new HurlStack.UrlRewriter() {
					@Override
					public String rewriteUrl(String originalUrl) {
						return rewrite(originalUrl);
					}
				}));
	}

	public static synchronized HttpUtil getInstance(Context context) {
		if (instance == null) {
			instance = new HttpUtil(context);
		}
		return instance;
	}

	/**
	 * 记下接收应答的Handler（由NetWorkHelper保存）
	 */
	public static HttpUtil getInstance(Handler handler, Context context) {
		NetWorkHelper.getInstance(handler, context);
		return getInstance(context);
	}

	public static String rewrite(String url) {
		String gateway = System.getProperty(GATEWAY_PROPERTY);
		if (gateway != null && gateway.length() > 0) {
			for (String prefix : GATEWAY_PREFIXES) {
				// The trailing "/" makes a prefix match only at a path boundary; with the property
				// set to G, the bare prefix followed by "/a?b" becomes G + "/a?b", and the port
				// 7000 form is matched by its own entry.
				if (url.startsWith(prefix + "/")) {
					return gateway + url.substring(prefix.length());
				}
			}
		}
		return url;
	}

	public void startRequest(Request<?> request, int os, String tag) {
		request.setTag(tag);
		requestQueue.add(request);
	}

	/**
	 * 请求服务器，应答体（失败时为空串）以消息what交给NetWorkHelper保存的Handler
	 */
	public void getDataFromServer(String url, final Map<String, String> params, String type, int method,
			final int what, boolean shouldCache) {
		// Only the two POST codes map to POST; any other value becomes GET, where Volley sends no
		// body, so params reach the server only on POST.
		int requestMethod = (method == NetWorkHelper.HTTP_POST || method == NetWorkHelper.HTTPS_POST)
				? Request.Method.POST : Request.Method.GET;
		KStringRequest request = new KStringRequest(requestMethod, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Both listeners look NetWorkHelper up with nulls and so depend on the Handler
				// registered through getInstance(handler, context); a failure arrives as an empty
				// string under the same what as a success.
				NetWorkHelper.getInstance(null, null).sendResult(what, response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("ixtezo", "request failed: " + error);
				NetWorkHelper.getInstance(null, null).sendResult(what, "");
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return params;
			}
		};
		request.setShouldCache(shouldCache);
		startRequest(request, method, type);
	}
}
