/*
 * Turns each AppAction operation into a Volley request against the payment gateway, the account
 * service or the verification service, and reports the outcome to an ActionCallbackListener as a
 * parsed result or as an error code plus a user-facing message. Each network method builds its URL
 * or body, attaches anonymous response and error listeners, and passes the request to the HttpUtil
 * instance for the stored Context with a tag string, so results arrive asynchronously and the
 * methods return nothing. Order, cancel, refund and verification calls sign their payload as the
 * MD5 of timestamp, key and payload text, followed by a colon and the same timestamp, and send it
 * as the sign query parameter. Error codes used are PARAM_NULL, PARAM_ILLEGAL, ACTION_FAILED,
 * ACTION_ERROR and SERVER_ERROR, and the methods do not always pick the same code for the same
 * kind of failure.
 */
package com.ixtezo.pospal.action;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ixtezo.pospal.common.CommonConstant;
import com.ixtezo.pospal.model.ChargeInfo;
import com.ixtezo.pospal.model.Notice;
import com.ixtezo.pospal.model.Order;
import com.ixtezo.pospal.model.Refund;
import com.ixtezo.pospal.model.ServiceResult;
import com.ixtezo.pospal.model.StatisticalChargeInfo;
import com.ixtezo.pospal.model.User;
import com.ixtezo.pospal.model.VerifyOrder;
import com.ixtezo.pospal.util.CommonUtil;
import com.ixtezo.pospal.util.HttpUtil;
import com.ixtezo.pospal.util.JsonHelper;
import com.ixtezo.pospal.util.JsonObjectPostRequest;
import com.ixtezo.pospal.util.KJsonObjectRequest;
import com.ixtezo.pospal.util.KStringRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only the Context and two constants, and each call builds its own request and listeners, so
 * calls share no other state and several requests may be in flight at once.
 */
public class AppActionImpl implements AppAction {
	
	/**
	 * Used only to look up the HttpUtil instance that runs every request.
	 */
	private Context context;
	
	/**
	 * Passed unchanged as the second argument of every startRequest call in this class, next to a
	 * per-request tag string.
	 */
	private static final int LOGIN_OS = 1;
	
	private static final int PAGE_SIZE = 20;

    /**
     * Only stores the Context; nothing is requested until one of the action methods is called.
     */
    public AppActionImpl(Context context) {
        this.context = context;
    }
    
    /**
     * Checks the phone number, reporting PARAM_NULL when it is empty and PARAM_ILLEGAL when it
     * fails the pattern below.
     */
    @Override
    public void sendSmsCode(String phoneNum, final ActionCallbackListener<Void> listener) {
    	
    	if (TextUtils.isEmpty(phoneNum) && listener != null) {
    		listener.onFailure("PARAM_NULL", "手机号为空");
    	} else {
    		// matches() must cover the whole string: a 1 followed by exactly ten digits, so
    		// 12345678901 passes while 1234567890 (ten digits) or a value with a leading plus sign
    		// fails.
    		Pattern p = Pattern.compile("1\\d{10}");
    		Matcher m = p.matcher(phoneNum);
    		if (!m.matches()) {
    			if (listener != null) {
        			listener.onFailure("PARAM_ILLEGAL", "手机号不正确");
        		}
    		}
    	}
    }
    
    /**
     * Checks phone, code and password in that order and stops at the first empty one, then applies
     * the same eleven-digit phone pattern as sendSmsCode; each problem is reported with a message
     * naming the field.
     */
    @Override
    public void register(String phoneNum, String code, String password, final ActionCallbackListener<Void> listener) {
    	
    	if (TextUtils.isEmpty(phoneNum) && listener != null) {
    		listener.onFailure("PARAM_NULL", "手机号为空");
    	} else if (TextUtils.isEmpty(code)) {
    		if (listener != null) {
    			listener.onFailure("PARAM_NULL", "验证码为空");
    		}
    	} else if (TextUtils.isEmpty(password) && listener != null) {
    		listener.onFailure("PARAM_NULL", "密码为空");
    	} else {
    		Pattern p = Pattern.compile("1\\d{10}");
    		Matcher m = p.matcher(phoneNum);
    		if (!m.matches()) {
    			if (listener != null) {
        			listener.onFailure("PARAM_ILLEGAL", "手机号不正确");
        		}
    		}
    	}
    }
    
    /**
     * Fetches the broadcast list with an empty parameter map and converts each entry of the
     * response's list array into a Notice.
     */
    @Override
    public void notice(final ActionCallbackListener<List<Notice>> listener) {
    	String reqUrl = "https://pay.example/sosoOpen/coupon";
		KJsonObjectRequest noticeReq = new KJsonObjectRequest(reqUrl, new HashMap(),new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObj) {
            	Log.d("ixtezo", jsonObj.toString());
            	// The outcome is read as the string "true"; optString also turns a boolean true
            	// into "true", so the server may send either form.
            	String success = jsonObj.optString("success");
            	if ("true".equals(success)) {
            		List<Notice> ls = new ArrayList<Notice>();
            		JSONArray lists = jsonObj.optJSONArray("list");
            		for (int i = 0; i < lists.length(); i++) {
                		Notice notice = new Notice();
                		// Each element is cast to JSONObject; broadcast becomes the title and
                		// couponUrl the link, and optString turns missing fields into empty
                		// strings.
                		JSONObject obj = (JSONObject) lists.opt(i);
                		notice.setId(obj.optString("id"));
                		notice.setTitle(obj.optString("broadcast"));
                		notice.setHref(obj.optString("couponUrl"));
                		ls.add(notice);
                	}
            		// The listener gets the whole list in one call, after every entry is
            		// converted; an empty array gives an empty list.
            		if (listener != null) {
            			listener.onSuccess(ls);
            		}
            	} else {
            		if (listener != null) {
                		listener.onFailure("ACTION_FAILED", jsonObj.optString("message"));
            		}
            	}

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	// Any transport failure Volley reports, such as a timeout or an HTTP error status,
            	// becomes SERVER_ERROR with a generic retry message.
            	if (listener != null) {
        			listener.onFailure("SERVER_ERROR", "服务异常，请重试");
            	}
            }
        });
		
		HttpUtil.getInstance(context).startRequest(noticeReq, LOGIN_OS, "noticeReq");
    	
    }
    
    /**
     * Posts the caller's map as the form parameters and resolves to a User only when the reply
     * both reports success and carries a user object.
     */
    @Override
    public void login(final Map<String, String> paramsList, final ActionCallbackListener<User> listener) {

    	String reqUrl = "https://pay.example/sosoOpen/login?_type=ajax";
    	JsonObjectPostRequest loginReq = new JsonObjectPostRequest(reqUrl, 
				new Response.Listener<JSONObject>() {
		            @Override
		            public void onResponse(JSONObject jsonObj) {
		            	Log.d("ixtezo", jsonObj.toString());
		            	try {
		            		// Both conditions are needed: a success flag without a user object
		            		// counts as a failure and is reported with the server's message field.
		            		JSONObject userInfo = jsonObj.optJSONObject("user");
		            		String success = jsonObj.optString("success");
		            		if ("true".equals(success) && userInfo != null) {
		            			// JsonHelper parses the whole response, not just the user object;
		            			// anything it throws is caught below and reported as ACTION_ERROR
		            			// with the exception message.
		            			User user = JsonHelper.parseLoginServiceResponse(jsonObj);
		            			if (listener != null) {
                        			listener.onSuccess(user);
                        		}
		            		} else {
		            			if (listener != null) {
		                    		listener.onFailure("ACTION_FAILED", jsonObj.optString("message"));
		                		}
		            		}
		            	} catch (Exception e) {
                			if (listener != null) {
                       			listener.onFailure("ACTION_ERROR", e.getMessage());
                    		}
                	    }
		            	
		            }
		        },
		        new Response.ErrorListener() {
		            @Override
		            public void onErrorResponse(VolleyError error) {
		            	if (listener != null) {
		        			listener.onFailure("SERVER_ERROR", "服务异常，请重试");
		            	}
		            }
		        },
		        paramsList);
		
		// Login is the only call here given its own retry policy, with the socket timeout and
		// retry count from CommonConstant and Volley's default backoff multiplier.
		loginReq.setRetryPolicy(new DefaultRetryPolicy(CommonConstant.CUD_SOCKET_TIMEOUT,
				CommonConstant.MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		HttpUtil.getInstance(context).startRequest(loginReq, LOGIN_OS, "loginReq");
    }
    
    /**
     * Sends a GET carrying the business id and login name in the query string, and reports success
     * with a null value.
     */
    @Override
    public void logout(String busiId, String loginName, final ActionCallbackListener<Void> listener) {
    	
    	String reqUrl = "https://pay.example/sosoOpen/logout?busiId=" + busiId + "&loginName=" + loginName;
    	KStringRequest logoutReq = new KStringRequest(Request.Method.GET, reqUrl,
    			new Response.Listener<String>() {
    	            @Override
    	            public void onResponse(String response) {
    	            	Log.d("ixtezo", response);
    	            	try {
    	            		// The reply comes as raw text and is parsed here; a body that is not
    	            		// JSON becomes SERVER_ERROR with a logout-specific retry message, not
    	            		// an exception for the caller.
    	            		JSONObject obj = new JSONObject(response);
    	            		String success = obj.optString("success");
    	            		if ("true".equals(success)) {
    	            			if (listener != null) {
                        			listener.onSuccess(null);
                        		}
    	            		} else {
    	            			if (listener != null) {
    	                    		listener.onFailure("ACTION_FAILED", obj.optString("message"));
    	                		}
    	            		}
    	            	} catch (org.json.JSONException e) {
    						e.printStackTrace();
    						if (listener != null) {
			        			listener.onFailure("SERVER_ERROR", "退出异常，请重试");
			            	}
    					}
    	            }
    	        }, new Response.ErrorListener() {
    	            @Override
    	            public void onErrorResponse(VolleyError error) {
    	            	if (listener != null) {
		        			listener.onFailure("SERVER_ERROR", "服务异常，请重试");
		            	}
    	            }
    	        });
    	HttpUtil.getInstance(context).startRequest(logoutReq, LOGIN_OS, "logoutReq");

    }
    
    /**
     * Posts the login name with the current and new passwords as form fields under the keys
     * username, password and newPassword.
     */
    @Override
    public void reset(String loginName, String password, String newPassword, final ActionCallbackListener<Void> listener) {

    	Map<String, String> params = new HashMap<String, String>();
        params.put("username", loginName);
        params.put("newPassword", newPassword);
        params.put("password", password);
        
        String reqUrl = "https://pay.example/sosoOpen/reset";
		JsonObjectPostRequest resetReq = new JsonObjectPostRequest(reqUrl, 
				new Response.Listener<JSONObject>() {
		            @Override
		            public void onResponse(JSONObject jsonObj) {
		            	Log.d("ixtezo", jsonObj.toString());
		            	String success = jsonObj.optString("success");
		            	if ("true".equals(success)) {
		            		if (listener != null) {
                    			listener.onSuccess(null);
                    		}
		            	} else {
		            		if (listener != null) {
		                		listener.onFailure("ACTION_FAILED", jsonObj.optString("message"));
		            		}
		            	}

		            }
		        },
		        new Response.ErrorListener() {
		            @Override
		            public void onErrorResponse(VolleyError error) {
		            	if (listener != null) {
		        			listener.onFailure("SERVER_ERROR", "服务异常，请重试");
		            	}
		            }
		        },
		        params);
		
		HttpUtil.getInstance(context).startRequest(resetReq, LOGIN_OS, "resetReq");
    }
    
    @Override
    public void listNotice(int currentPage, final ActionCallbackListener<List<Notice>> listener) {
    	// Only a negative page number is rejected here; page zero passes this check.
    	if (currentPage < 0) {
			if (listener != null) {
    			listener.onFailure("PARAM_ILLEGAL", "当前页数小于零");
    		}
		}
    }
    
    /**
     * Submits a pre-order for a payment identified by the scanned key, signs it with the user's
     * key and resolves to the ChargeInfo parsed from the reply.
     */
    @Override
    public void sendPaidRequest(User user, String total_fee, String key, final String note, final ActionCallbackListener<ChargeInfo> listener){
    	// Operator, business and device ids are taken from the same User whose key signs the
    	// request below.
    	final String operator_id = user.getLoginName();
    	final String busi_id = user.getCode();
    	final String imei = user.getImei();
    	// The channel type is fixed at "0" and the key is sent as the dynamic id with type "1";
    	// sendPrepaidRequest instead takes the channel from the caller.
    	final String channelType = "0";
    	
    	final Order order = new Order();
		order.setChannelType(channelType);
		order.setDynamicId(key);
		order.setDynamicIdType("1");
		order.setAmt(total_fee);
		order.setBusiId(busi_id);
		order.setDevId(imei);
		order.setOperId(operator_id);
		Date date=new Date();
		// The charge code is the current time in milliseconds followed by an unpadded random
		// integer from 0 to 999, so 123456 ms and 7 give "1234567" while 123456 and 42 give
		// "12345642"; code lengths therefore vary.
		String chargeCode = String.valueOf(date.getTime());
		String randomString = String.valueOf((int)(Math.random() * 1000));
		chargeCode += randomString;
		order.setChargeCode(chargeCode);
		// REGISTER_ID is set to an empty string so that Gson writes it out; Gson leaves out null
		// fields by default.
		order.setREGISTER_ID("");
		order.setMerchantPara(note);
		
		try {
			
			//提交订单
			Gson gson = new Gson();
			String jsonString = gson.toJson(order);
			//去除空白符
			String reqJson = jsonString.replaceAll("\\s", "");
			
			long timestamp = System.currentTimeMillis();
			Log.d("ixtezo", reqJson);
			// The MD5 input is timestamp, user key and whitespace-free JSON concatenated, e.g.
			// timestamp 1000 gives md5("1000" + key + json) + ":1000"; the timestamp is read once
			// so the hashed and appended values are equal.
			String sign = CommonUtil.md5Encrypt(timestamp + user.getKey() + reqJson) + ":" + timestamp;
			String requestUrl = "https://pay.example:7000/openGateway/openService/preOrder?_type=json&sign=" + sign;
	        // The body passed is the Gson output before whitespace removal, while the signature
	        // above covers the stripped form.
	        KStringRequest prepaidReq =  new KStringRequest(
	        		Request.Method.POST, 
	        		requestUrl,
	        		"xml", jsonString, 
	                new Response.Listener<String>() {
	                    @Override
	                    public void onResponse(String response) {
	                    	Log.d("ixtezo", response);
	                    	try {
	                           JSONObject responseJson = new JSONObject(response);
	                           // Success requires ORDER_RESP.RESULT.CODE to equal SUCCESS; if
	                           // either object is missing the failure carries a generic retry
	                           // message, otherwise the server's INFO text.
	                           JSONObject orderResp = responseJson.optJSONObject("ORDER_RESP");
	                           JSONObject result = orderResp == null ? null : orderResp.optJSONObject("RESULT");
	                           
	                           if (result == null || !"SUCCESS".equals(result.optString("CODE"))) {
                               		if (listener != null) {
                           				listener.onFailure("ACTION_FAILED", result == null ? "服务异常，请重试" : result.optString("INFO"));
                               		}
                               	} else {
                               		// On success the whole response text goes to JsonHelper again
                               		// to build the ChargeInfo.
                               		ChargeInfo chargeInfo = JsonHelper.getOrderResultResponse(response);
                                	if (listener != null) {
                           				listener.onSuccess(chargeInfo);
                               		}
                               	}                         	
	                        } catch (org.json.JSONException e) {
	                       		e.printStackTrace();
	                       		if (listener != null) {
	                       			listener.onFailure("ACTION_ERROR", e.getMessage());
	                        	}
	                    	}
                        	
	                    }
	                }, 
	                new Response.ErrorListener() {
	                    @Override
	                    public void onErrorResponse(VolleyError error) {	
	                    	if (listener != null) {
	                			listener.onFailure("SERVER_ERROR", "服务异常，请重试");
	                    	}
	                    }
	                });
	        	HttpUtil.getInstance(context).startRequest(prepaidReq, LOGIN_OS, "prepaidReq");
		   } catch (Exception e) {
			   e.printStackTrace();
		   }
    	
    }
    
    /**
     * Places an order on the channel the caller chooses and, on success, reports the raw
     * ORDER_RESP object rather than a parsed model.
     */
    @Override
    public void sendPrepaidRequest (User user, String total_fee, String paymentTerm, final String note, final ActionCallbackListener<JSONObject> listener) {
    	
    	final String operator_id = user.getLoginName();
    	final String busi_id = user.getCode();
    	final String imei = user.getImei();
    	// Charge type "1" is set here; sendPaidRequest does not set a charge type.
    	final String chargeType = "1";
    	
    	final Order order = new Order();
		order.setAmt(total_fee);
		order.setBusiId(busi_id);
		order.setChannelType(paymentTerm);
		order.setDevId(imei);
		order.setOperId(operator_id);
		// Uses the same charge-code scheme as sendPaidRequest: millisecond time plus an unpadded
		// random number below 1000.
		String chargeCode = String.valueOf(System.currentTimeMillis());
		String randomString = String.valueOf((int)(Math.random() * 1000));
		chargeCode += randomString;
		order.setChargeCode(chargeCode);
		order.setREGISTER_ID("");
		order.setChargeType(chargeType);
		order.setMerchantPara(note);
		
		try {
			
			//提交订单
			Gson gson = new Gson();
			String jsonString = gson.toJson(order);
			//去除空白符
			String reqJson = jsonString.replaceAll("\\s", "");
			
			long timestamp = System.currentTimeMillis();
			// Signed the same way as in sendPaidRequest, over the whitespace-free JSON, while the
			// request body is the unstripped string.
			String sign = CommonUtil.md5Encrypt(timestamp + user.getKey() + reqJson) + ":" + timestamp;
			Log.d("ixtezo", sign);
			String requestUrl = "https://pay.example:7000/openGateway/openService/order?_type=json&sign=" + sign;
	        // KJsonObjectRequest passes the listener an already parsed JSONObject, so this handler
	        // has no JSONException handling of its own.
	        KJsonObjectRequest prepaidReq =  new KJsonObjectRequest(
	        		Request.Method.POST, 
	        		requestUrl, jsonString,
	                new Response.Listener<JSONObject>() {
	                    @Override
	                    public void onResponse(JSONObject response) {
	                    	Log.d("ixtezo", response.toString());
	                    	
	                    	// A missing ORDER_RESP, a missing RESULT and a code other than SUCCESS
	                    	// are all ACTION_FAILED; only the last one carries the server's INFO
	                    	// text.
	                    	JSONObject orderResp = response.optJSONObject("ORDER_RESP");
	                    	if (orderResp != null) {
	                    		JSONObject result = orderResp.optJSONObject("RESULT");
	                    		
	                    		if (result != null && "SUCCESS".equals(result.optString("CODE"))) {
		                    		if (listener != null) {
		                    			listener.onSuccess(orderResp);
		                    		}
		                    	} else {
		                    		if (listener != null) {
		                    			listener.onFailure("ACTION_FAILED", result == null ? "服务异常" : result.optString("INFO"));
		                    		}
		                    	}
	                    	} else if (listener != null) {
	                    		listener.onFailure("ACTION_FAILED", "服务异常");
	                    	}
	                    	
	                    }
	                }, 
	                new Response.ErrorListener() {
	                    // Transport errors here are ACTION_ERROR, whereas most other methods use
	                    // SERVER_ERROR for them.
	                    @Override
	                    public void onErrorResponse(VolleyError error) {	
	                    	if (listener != null) {
	                			listener.onFailure("ACTION_ERROR", "服务异常");
	                		}
	                    }
	                });
	        	HttpUtil.getInstance(context).startRequest(prepaidReq, LOGIN_OS, "prepaidReq");
		   } catch (Exception e) {
			   e.printStackTrace();
			   if (listener != null) {
           			listener.onFailure("SERVER_ERROR", e.getMessage());
               }
		   }
    	
    }
    
    /**
     * Pages through trades with an unsigned GET; filters and paging are appended to the query
     * string, and JsonHelper reads the reply twice, first for the status and then for the list.
     */
    @Override
    public void sendQueryTradesRequest (final User user, String beginDate, String endDate, int state, int pageNum,  
    		final int pageSize, String oredr_id, String paymentTerm, final ActionCallbackListener<List<ChargeInfo>> listener) {
    	
    	StringBuffer sb = new StringBuffer();
    	// The chargeCode filter is added only for a non-empty id; otherwise the parameter is left
    	// out.
    	if (oredr_id != null && !"".equals(oredr_id)) {
    		sb.append("&chargeCode=").append(oredr_id);
    	}
		// Every other parameter is appended even when empty; a null String such as paymentTerm is
		// appended by StringBuffer as the text null.
		sb.append("&userId=").append(user.getLoginName())
		.append("&state=").append(state);
		sb.append("&busiCode=").append(user.getCode());
		sb.append("&channelType=").append(paymentTerm);
		sb.append("&beginDate=").append(beginDate).append("&endDate=").append(endDate)
		.append("&pageNum=").append(pageNum).append("&pageSize=").append(pageSize);
		Log.d("ixtezo", "https://pay.example:7000/openGateway/openService/queryTrades?_type=json" + sb.toString());
        KStringRequest queryReq =  new KStringRequest(
        		Request.Method.GET, 
        		"https://pay.example:7000/openGateway/openService/queryTrades?_type=json" + sb.toString(), 
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    	Log.d("ixtezo", "QueryTrades:" + response);
                    	// ServiceResult holds the success flag and error message; the list is
                    	// parsed only after success is confirmed.
                    	ServiceResult serviceResult = JsonHelper.getServiceResponse(response);
                    	if (serviceResult.getIsSucc()) {
	                    	List<ChargeInfo> newUpdateList = JsonHelper.getQueryTradesResponse(response);
	                    	if (listener != null) {
	                			listener.onSuccess(newUpdateList);
	                		}

                    	} else {
                    		if (listener != null) {
                    			listener.onFailure("ACTION_FAILED", serviceResult.getErrMsg());
                    		}
                    	}
                    	
                    }
                }, 
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {	
                    	if (listener != null) {
                			listener.onFailure("SERVER_ERROR", "服务异常，请重试");
                		}
                    }
                });
        // The tag queryReq is also used by the statistics and order-status queries, and prepaidReq
        // and verifyReq are each used by two methods.
        HttpUtil.getInstance(context).startRequest(queryReq, LOGIN_OS, "queryReq");
    }
    
    /**
     * The charge code and business code go into the URL path, while the signature covers them as
     * chargeCode=X&busiCode=Y, and opType is not part of the signed text.
     */
    @Override
    public void sendCancelTradeRequest(final User user, final String out_trade_no, String opType, final ActionCallbackListener<String> listener) {
    	String param = "chargeCode=" + out_trade_no + "&busiCode=" + user.getCode();
    	long timestamp = System.currentTimeMillis();
    	try {
    		// Signed the same way as the order calls, but over the short parameter string, e.g.
    		// charge code 42 and business code B sign timestamp + key +
    		// "chargeCode=42&busiCode=B".
    		String sign = CommonUtil.md5Encrypt(timestamp + user.getKey() + param) + ":" + timestamp;
            String requestUrl = "https://pay.example:7000/openGateway/openService/cancelTrade" + 
            "/" + out_trade_no + "/" + user.getCode() + "?_type=json" + "&opType=" + opType + "&sign=" + sign;
            KStringRequest cancelReq =  new KStringRequest( Request.Method.GET, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    	Log.d("ixtezo", response);
                    	// 调用服务后只需反馈执行是否成功
                    	ServiceResult serviceResult = JsonHelper.getCancelOrderResponse(response);
                        // This handler and the refund handler call the listener without a null
                        // check, so both methods need a non-null listener.
                        if (serviceResult.getIsSucc()) {
                        	listener.onSuccess(null);
                        } else {
                        	listener.onFailure("ACTION_FAILED", serviceResult.getErrMsg());
                        }
	
                    }
                }, 
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	if (listener != null) {
            				listener.onFailure("SERVER_ERROR", "服务异常，请重试");
                    	}
                    }
                });
            HttpUtil.getInstance(context).startRequest(cancelReq, LOGIN_OS, "cancelReq");
    	} catch (Exception e) {
   		   e.printStackTrace();
   	   }
    }
    
    /**
     * Requests a refund of amt against trade out_trade_no, with business, device and operator ids
     * from the User, and signs the Gson body with the user's key.
     */
    @Override
    public void sendRefundRequest(User user, String out_trade_no, String amt, String payment, final ActionCallbackListener<String> listener) {
    	Refund refund = new Refund();
    	refund.setBusiId(user.getCode());
    	refund.setChargeCode(out_trade_no);
    	refund.setChargeRefundFee(amt);
    	refund.setDevId(user.getImei());
    	refund.setOperId(user.getLoginName());
    	// The subject is fixed Chinese text meaning refund.
    	refund.setRefundSubject("退款");
    	try {
    		Gson gson = new Gson();
			String jsonString = gson.toJson(refund);
			//去除空白符
			String reqJson = jsonString.replaceAll("\\s", "");
 
			long timestamp = System.currentTimeMillis();
			// Same signing scheme as the order calls: the hash covers the stripped JSON, and the
			// body sent below is the unstripped string.
			String sign = CommonUtil.md5Encrypt(timestamp + user.getKey() + reqJson) + ":" + timestamp;
			String requestUrl = "https://pay.example:7000/openGateway/openService/refund?_type=json&sign=" + sign;
	        KStringRequest refundReq =  new KStringRequest(Request.Method.POST, 
	        		requestUrl,
	        		"json", jsonString, 
	                new Response.Listener<String>() {
	                    @Override
	                    public void onResponse(String response) {
	                    	Log.d("ixtezo", response);
	                    	// JsonHelper decides success; a successful refund yields a null value,
	                    	// a failed one the server's error message.
	                    	ServiceResult serviceResult = JsonHelper.getRefundOrderResponse(response);
	                        if (serviceResult.getIsSucc()) {
	                    		listener.onSuccess(null);
	                    	} else {
	                    		listener.onFailure("ACTION_FAILED", serviceResult.getErrMsg());
	                    	}

	                       	
	                    }
	                }, 
	                new Response.ErrorListener() {
	                    @Override
	                    public void onErrorResponse(VolleyError error) {	
	                    	if (listener != null) {
	                			listener.onFailure("ACTION_ERROR", "服务异常");
	                    	}
	                    }
	                });
	        	HttpUtil.getInstance(context).startRequest(refundReq, LOGIN_OS, "refundReq");
		   } catch (Exception e) {
			   e.printStackTrace();
		   }
    }

	/**
	 * Posts the caller-built param string as the body of the auth request; the JSON success field
	 * alone decides the outcome.
	 */
	@Override
	public void sendGetAccountRequest(User user, final String param, final ActionCallbackListener<String> listener) {
		String requestUrl = "https://pay.example/sosoOpen/auth?_type=ajax";
		Log.d("ixtezo", "auth url:" + requestUrl);
		KStringRequest authReq = new KStringRequest(Request.Method.POST, requestUrl, param, 
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    	Log.d("ixtezo", response);
                    	JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(response);
							String result = jsonObject.optString("success");
	                    	if ("true".equals(result)) {
	                    		if (listener != null) {
	            					listener.onSuccess(null);
	                    		}
	                    	} else {
	                    		if (listener != null) {
	                    			listener.onFailure("ACTION_FAILED", jsonObject.optString("message"));
	                    		}
	                    	}
						} catch (JSONException e) {
							e.printStackTrace();
							// A malformed reply is reported as ACTION_FAILED here, not
							// ACTION_ERROR as in login.
							if (listener != null) {
                    			listener.onFailure("ACTION_FAILED", e.getMessage());
                    		}
						}
                    	
                    	
                    }
                }, 
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {	
                    	if (listener != null) {
                			listener.onFailure("SERVER_ERROR", "服务异常，请重试");
                		}
                    }
                });
		HttpUtil.getInstance(context).startRequest(authReq, LOGIN_OS, "authReq");
		
	}

    /**
     * Requests aggregated statistics for the user's business between the two dates, with userType
     * fixed at 1, and parses the result into StatisticalChargeInfo entries.
     */
    @Override
    public void sendRradeStatisticsRequest(User user, int state, String beginDate, String endDate, final ActionCallbackListener<List<StatisticalChargeInfo>> listener) {
    	// No signature is attached; the business code and user id in the query scope the request.
    	String requestUrl = "https://pay.example:7000/openGateway/openService/tradeStatistics" +
                "?_type=json"
                + "&state=" + state
                + "&beginDate=" + beginDate
                + "&endDate=" + endDate
                + "&busiCode=" + user.getCode()
                + "&userId=" + user.getLoginName()
                + "&userType=" + "1";
		Log.d("ixtezo", requestUrl);
    	KStringRequest queryReq =  new KStringRequest(Request.Method.GET, requestUrl,  new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    	Log.d("ixtezo", "QueryTrades:" + response);
                    	ServiceResult serviceResult = JsonHelper.getServiceResponse(response);
                    	if (serviceResult.getIsSucc()) {
	                    	List<StatisticalChargeInfo> statisticalList = JsonHelper.getStatisticalChargeResponse(response);
	                    	if (listener != null) {
	                			listener.onSuccess(statisticalList);
	                		}

                    	} else {
                    		if (listener != null) {
                    			listener.onFailure("ACTION_FAILED", serviceResult.getErrMsg());
                    		}
                    	}
                    	
                    }
                }, 
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {	
                    	if (listener != null) {
                			listener.onFailure("SERVER_ERROR", "服务异常，请重试");
                		}
                    }
                });
        HttpUtil.getInstance(context).startRequest(queryReq, LOGIN_OS, "queryReq");
    	
    }
    
    /**
     * Calls the same tradeStatistics endpoint as sendRradeStatisticsRequest, adding paging and a
     * fixed paymentTerm of 1, and reports StatisticalChargeInfo entries.
     */
    @Override
    public void sendQueryTradesRequest(User user, String beginDate, String endDate, int state, String oredr_id,
    		int pageNum, int pageSize, final ActionCallbackListener<List<StatisticalChargeInfo>> listener) {
    	String requestUrl = "https://pay.example:7000/openGateway/openService/tradeStatistics" +
                    "?_type=json"
                    + "&state=" + state
                    + "&beginDate=" + beginDate
                    + "&endDate=" + endDate
                    + "&busiCode=" + user.getCode()
                    + "&userId=" + user.getLoginName()
                    + "&userType=" + "1"
                    + "&paymentTerm=" + "1"
                    + "&pageNum=" + pageNum + "&pageSize=" + pageSize;
    	Log.d("ixtezo", requestUrl);
    	KStringRequest queryReq =  new KStringRequest(Request.Method.GET, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    	Log.d("ixtezo", "QueryTrades:" + response);
                    	ServiceResult serviceResult = JsonHelper.getServiceResponse(response);
                    	if (serviceResult.getIsSucc()) {
                    		JsonHelper.getQueryTradesResponse(response);
	                    	List<StatisticalChargeInfo> statisticalList = JsonHelper.getStatisticalChargeResponse(response);
	                    	if (listener != null) {
	                			listener.onSuccess(statisticalList);
	                		}

                    	} else {
                    		if (listener != null) {
                    			listener.onFailure("ACTION_FAILED", serviceResult.getErrMsg());
                    		}
                    	}
                    	
                    }
                }, 
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {	
                    	if (listener != null) {
                			listener.onFailure("SERVER_ERROR", "服务异常，请重试");
                		}
                    }
                });
        HttpUtil.getInstance(context).startRequest(queryReq, LOGIN_OS, "queryReq");
    }
    
    
    /**
     * Looks up one order by charge code and business id with a service-type selector, and succeeds
     * only when both the status check and the ChargeInfo parse succeed.
     */
    @Override
    public void sendPrepaidResultRequest(String out_trade_no, String busiId, int serType, final ActionCallbackListener<ChargeInfo> listener) {
    	String requestUrl = "https://pay.example:7000/openGateway/openService/query" + "/" + out_trade_no + "/" +
    			busiId + "?_type=json" + "&serType=" + serType;
		Log.d("ixtezo", requestUrl);
    	KStringRequest queryReq =  new KStringRequest(Request.Method.GET, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    	Log.d("ixtezo", response);
                    	ServiceResult serviceResult = JsonHelper.getServiceResponse(response);
                    	if (serviceResult.getIsSucc()) {
                    		ChargeInfo chargeInfo = JsonHelper.getPrepaidResultResponse(response);
                    		// A successful status whose payload cannot be turned into a ChargeInfo
                    		// is still reported as ACTION_FAILED with the generic retry message.
                    		if (chargeInfo != null) {
		                    	if (listener != null) {
		                			listener.onSuccess(chargeInfo);
		                		}
                    		} else {
                    			if (listener != null) {
                    				listener.onFailure("ACTION_FAILED", "服务异常，请重试");
                        		}
                    		}
                    	} else {
                    		if (listener != null) {
                    			listener.onFailure("ACTION_FAILED", serviceResult.getErrMsg());
                    		}
                    	}
                    	
                    }
                }, 
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {	
                    	if (listener != null) {
                			listener.onFailure("SERVER_ERROR", "服务异常，请重试");
                		}
                    }
                });
        HttpUtil.getInstance(context).startRequest(queryReq, LOGIN_OS, "queryReq");
    }
    
	/**
	 * Submits a verification code from the given device; when immedyConfirm is "1" the reply's
	 * goods details come back as a VerifyOrder, otherwise success carries null.
	 */
	@Override
	public void sendVerfiyRequest(User user, String verifyCode, String deviceCode, final String immedyConfirm, final ActionCallbackListener<VerifyOrder> listener) {
		
		JSONObject param = new JSONObject();
		try {
			param.put("verifyCode", verifyCode);
			param.put("deviceCode", deviceCode);
			param.put("immedyConfirm", immedyConfirm);
			// Whitespace is removed before both signing and sending, so the body matches the
			// signed text exactly; whitespace inside values such as the codes is removed as well.
			String paramString = param.toString();
			//去除空白符
			paramString = paramString.replaceAll("\\s", "");
			
			long timestamp = System.currentTimeMillis();
			String sign = CommonUtil.md5Encrypt(timestamp + user.getKey() + paramString) + ":" + timestamp;
			String requestUrl = "https://pay.example/sosoVerif/check?sign=" + sign;
			KStringRequest verifyReq =  new KStringRequest(Request.Method.POST, requestUrl,
					"json", paramString,
	                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    	Log.d("ixtezo", response);
                    	JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(response);
		                    JSONObject result = jsonObject.optJSONObject("result");
		                    // This service's result object uses lower-case code and info keys,
		                    // unlike the upper-case CODE and INFO of the order gateway.
		                    if ("SUCCESS".equals(result.optString("code"))) {
		                    	// Only the string "1" triggers parsing of goodsINFO; any other
		                    	// value, null included, ends with onSuccess(null).
		                    	if ("1".equals(immedyConfirm)) {
			                    	JSONObject goodsInfo = jsonObject.optJSONObject("goodsINFO");
			                    	VerifyOrder order = new VerifyOrder();
			                    	String goodsName = goodsInfo.optString("goodsName");
			                    	String goodsCount = goodsInfo.optString("goodsCount");
			                    	String goodsSpec = goodsInfo.optString("goodsSpec");
			                    	String amount = goodsInfo.optString("amount");
			                    	String remarks = goodsInfo.optString("remarks");
			                    	order.setAmount(amount);
			                    	order.setGoodsCount(goodsCount);
			                    	order.setGoodsName(goodsName);
			                    	order.setGoodsSpec(goodsSpec);
			                    	order.setRemarks(remarks);
			                    	if (listener != null) {
		                    			listener.onSuccess(order);
		                    		}
		                    	} else {
		                    		if (listener != null) {
		                    			listener.onSuccess(null);
		                    		}
		                    	}
		                    	
		                    } else {
		                    	if (listener != null) {
		                    		listener.onFailure("ACTION_FAILED", result.optString("info"));
		                    	}
		                    }
						} catch (JSONException e) {
							// Parse failures get the exception-label prefix and are reported as
							// ACTION_FAILED; the transport errors below use SERVER_ERROR with
							// Volley's message.
							if (listener != null) {
		                    	listener.onFailure("ACTION_FAILED", "异常：" + e.getMessage());
		                    }
						}
                    }
	            }, 
	            new Response.ErrorListener() {
                @Override
                    public void onErrorResponse(VolleyError error) {	
                    	if (listener != null) {
                			listener.onFailure("SERVER_ERROR", "异常：" + error.getMessage());
                    	}
	                }
	            });
			HttpUtil.getInstance(context).startRequest(verifyReq, LOGIN_OS, "verifyReq");
		}  catch (Exception e) {
			   e.printStackTrace();
			   // A failure while building the JSON or the signature reaches the listener as
			   // SERVER_ERROR.
			   if (listener != null) {
		            listener.onFailure("SERVER_ERROR", "异常：" + e.getMessage());
				}
		}
	}
	
	/**
	 * Lists past verifications for the business within a date window, one page at a time, and
	 * signs the filter JSON with the user's verify key rather than the payment key.
	 */
	@Override
	public void queryVerfiyRequest(User user, String verifyCode, String beginVerDate, 
    		String endVerDate, String verifySerial, int pageNo, final int pageSize, final ActionCallbackListener<List<VerifyOrder>> listener) {
		JSONObject param = new JSONObject();
		try {
			param.put("busiCode", user.getCode());
			// The optional filters are added only when non-empty, so the shape of the signed JSON
			// depends on which filters are given; business code, device code and both dates are
			// always put.
			if (!TextUtils.isEmpty(verifyCode)) {
				param.put("verifyCode", verifyCode);
			}
			if (!TextUtils.isEmpty(verifySerial)) {
				param.put("verifySerial", verifySerial);
			}
			param.put("deviceCode", user.getImei());
			param.put("beginVerDate", beginVerDate);
			param.put("endVerDate", endVerDate);
			String paramString = param.toString();
			//去除空白符
			paramString = paramString.replaceAll("\\s", "");
			
			long timestamp = System.currentTimeMillis();
			// Paging values go in the URL outside the signed text, so only the filter JSON is
			// covered by the signature.
			String sign = CommonUtil.md5Encrypt(timestamp + user.getVerifyKey() + paramString) + ":" + timestamp;
			String requestUrl = "https://pay.example/sosoVerif/queryResults" + "?pageNo=" + pageNo + "&pageSize=" + pageSize + "&sign=" + sign;
			Log.d("ixtezo", "query verify url:" + requestUrl);
			KStringRequest verifyReq =  new KStringRequest( Request.Method.POST, requestUrl,
				"json", paramString,
                new Response.Listener<String>() {
	                    @Override
	                    public void onResponse(String response) {
	                    	Log.d("ixtezo", response);
	                    	JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(response);
								JSONObject result = jsonObject.optJSONObject("result");
		                    	if ("SUCCESS".equals(result.optString("code"))) {
			                    	// A missing results array gives an empty list rather than a
			                    	// failure.
			                    	JSONArray results = jsonObject.optJSONArray("results");
			                    	List<VerifyOrder> list = new ArrayList<VerifyOrder>();
			            			if (results != null) {
		                    		for (int i = 0; i < results.length(); i++) {
		                    			JSONObject o = results.optJSONObject(i);
		                    			VerifyOrder order = new VerifyOrder();
		                    			String verifySerial = o.optString("verifySerial");
		                    			String verifyDate = o.optString("verifyDate");
		                    			String verifyCode = o.optString("verifyCode");
		                    			order.setVerifySerial(verifySerial);
		                    			order.setVerifyDate(verifyDate);
		                    			order.setVerifyCode(verifyCode);
		                    			// tradeInfo is optional for each entry; without it only
		                    			// the serial, date and code are filled in.
		                    			JSONObject trade = o.optJSONObject("tradeInfo");
		                    			if (trade != null) {
		                    				order.setRemarks(trade.optString("remarks"));
		                    				order.setGoodsSpec(trade.optString("goodsSpec"));
		                    				order.setGoodsName(trade.optString("goodsName"));
		                    				order.setGoodsCount(trade.optString("goodsCount"));
		                    				order.setAmount(trade.optString("amount"));
		                    				order.setOrderDate(trade.optString("orderDate"));
		                    				order.setOrderValidity(trade.optString("orderValidity"));
		                    				order.setTradeCode(trade.optString("tradeCode"));
		                    			}
		                    			list.add(order);
		                    		}
		                    	}
			                    	
			                    	if (listener != null) {
		                    			listener.onSuccess(list);
		                    		}
		                    	} else {
		                    		if (listener != null) {
		                    			listener.onFailure("ACTION_FAILED", result.optString("info"));
		                    		}
		                    	}
							} catch (JSONException e) {
								if (listener != null) {
			                    	listener.onFailure("ACTION_FAILED", "异常：" + e.getMessage());
			                    }
							}
	                    }
                }, 
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {	
                    	if (listener != null) {
                			listener.onFailure("SERVER_ERROR", "异常：" + error.getMessage());
                		}
                    }
                });
			HttpUtil.getInstance(context).startRequest(verifyReq, LOGIN_OS, "verifyReq");
		}  catch (Exception e) {
			   e.printStackTrace();
			   if (listener != null) {
		            listener.onFailure("SERVER_ERROR", "异常：" + e.getMessage());
				}
		}
	}
}
