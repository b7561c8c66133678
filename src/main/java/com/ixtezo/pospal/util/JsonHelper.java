/*
 * Converts JSON text from the payment server into model objects, and builds request JSON from
 * name-value lists. Nearly every parser wraps its whole body in a try/catch for JSONException that
 * prints the stack trace and returns whatever was built before the failure: null for the
 * single-object parsers, a partial or empty list for the list parsers, or a ServiceResult in its
 * default state. Fields that can arrive either as one object or as an array are classified by
 * objectOrArray, and a switch then handles each shape. The two login parsers read the same
 * payload: one writes into the shared LoginResponse singleton and the other returns a fresh User.
 * The three type constants are the only state the class holds.
 */
package com.ixtezo.pospal.util;

import android.text.TextUtils;
import android.util.Log;

import com.ixtezo.pospal.common.SysHelp;
import com.ixtezo.pospal.model.AccessAccount;
import com.ixtezo.pospal.model.AlipayInfo;
import com.ixtezo.pospal.model.AppVersionInfo;
import com.ixtezo.pospal.model.CancelTradeAlipay;
import com.ixtezo.pospal.model.CancelTradeAlipayResponse;
import com.ixtezo.pospal.model.CancelTradeBankResponse;
import com.ixtezo.pospal.model.CancelTradeWeiXinResponse;
import com.ixtezo.pospal.model.ChargeInfo;
import com.ixtezo.pospal.model.KNameValuePair;
import com.ixtezo.pospal.model.LoginResponse;
import com.ixtezo.pospal.model.PayChannel;
import com.ixtezo.pospal.model.RefundAlipay;
import com.ixtezo.pospal.model.RefundResponse;
import com.ixtezo.pospal.model.ResponseAlipayInfo;
import com.ixtezo.pospal.model.ResponseBankInfo;
import com.ixtezo.pospal.model.ResponseWeiXinInfo;
import com.ixtezo.pospal.model.ServiceResult;
import com.ixtezo.pospal.model.StatisticalChargeInfo;
import com.ixtezo.pospal.model.TradeFundBill;
import com.ixtezo.pospal.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class JsonHelper {

    /**
     * Result code for a missing key, a value that is neither object nor array, or an empty array;
     * every switch in this class treats it as "no entries".
     */
    private final static int TYPE_NONE = 0;

    /**
     * Result code when the attribute holds a JSON object, meaning the server sent a single entry
     * instead of a list.
     */
    private final static int TYPE_JSONOBJECT = 1;

    /**
     * Result code when the attribute holds an array with at least one element.
     */
    private final static int TYPE_JSONARRAY = 2;

    // Tells whether the attribute holds an object, a non-empty array, or neither
    public static int objectOrArray(JSONObject object, String attrName) {

        // The object test runs first, and an array only counts when its length is above zero, so
        // {"charges":[]} and a missing key both give TYPE_NONE. For example,
        // {"charges":{"AMT":"1"}} gives 1, {"charges":[{},{}]} gives 2, and {"charges":"x"} gives
        // 0.
        return object.optJSONObject(attrName) != null ? TYPE_JSONOBJECT
                : (object.optJSONArray(attrName) != null && object.optJSONArray(attrName).length() > 0 ? TYPE_JSONARRAY
                : TYPE_NONE);
    }

    /**
     * Builds an AppVersionInfo from the update-check reply. The JSONObject constructor is the only
     * call here that can throw, so the result is either null (the text is not a JSON object) or an
     * object with all four fields set.
     */
    public static AppVersionInfo getUpdateInfoResponse(String data) {

        AppVersionInfo appInfo = null;
        try {

            JSONObject jsonObject = new JSONObject(data);

            // A missing appType falls back to "1". The other three keys fall back to the empty
            // string that optString returns.
            String app_type = jsonObject.optString("appType", "1");
            String app_url = jsonObject.optString("appUrl");

            String app_ver = jsonObject.optString("appVer");

            String app_ver_rm = jsonObject.optString("appVerRm");

            // The object is created only after every read has succeeded, so a parse failure can
            // never return a half-filled AppVersionInfo.
            appInfo = new AppVersionInfo();

            appInfo.setAPP_TYPE(app_type);
            appInfo.setAPP_URL(app_url);
            appInfo.setAPP_VER(app_ver);
            appInfo.setAPP_VER_RM(app_ver_rm);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return appInfo;

    }

    /**
     * Serialises the pairs as one flat JSON object, keeping list order. For example,
     * [("a","1"),("b","2")] gives {"a":"1","b":"2"}, and an empty list gives {}. Any exception is
     * printed and json.toString() is still returned, so callers never see an exception from this
     * method.
     */
    public static String getLoginToJson(List<KNameValuePair> list) {

        JSONStringer json = new JSONStringer();

        try {

            // Every key/value call has to fall between object() and endObject(), or JSONStringer
            // rejects the sequence.
            json.object();
            for (KNameValuePair param : list) {
                json.key(param.getName());
                json.value(param.getValue());
            }
            json.endObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Same serialisation as getLoginToJson, but the pairs are nested two levels down, as
     * {"LoginReq":{"USER":{...pairs...}}}, for the endpoint that expects that envelope.
     */
    public static String getLoginRequestToJson(List<KNameValuePair> list) {
        JSONStringer json = new JSONStringer();
        try {

            json.object();

            json.key("LoginReq");
            json.object();

            json.key("USER");
            json.object();

            for (KNameValuePair param : list) {

                json.key(param.getName());
                json.value(param.getValue());
            }

            // The three endObject calls close USER, then LoginReq, then the outer object, matching
            // the three object() calls in reverse; removing one leaves the document unbalanced.
            json.endObject();
            json.endObject();
            json.endObject();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Reads only the status part of a reply. A QUERY_RESP envelope is tried first and a
     * ServiceResult envelope second, each holding RESULT with CODE and INFO. If neither is
     * present, isSucc is set to false and no code or message is stored. If the text is not valid
     * JSON, the ServiceResult is returned without any setter having been called.
     */
    public static ServiceResult getServiceResponse(String response) {
        ServiceResult result = new ServiceResult();
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject serviceResultObject = jsonObject
                    .optJSONObject("QUERY_RESP");
            String errCode;
            String errMsg;
            JSONObject serviceResult = jsonObject
                    .optJSONObject("ServiceResult");
            // When a reply carries both envelopes, QUERY_RESP decides the outcome and
            // ServiceResult is ignored.
            if (serviceResultObject != null) {
                JSONObject resultObject = serviceResultObject
                        .optJSONObject("RESULT");
                errCode = resultObject.optString("CODE");
                // Success needs CODE to equal "SUCCESS" exactly, case included. A CODE of
                // "success" takes the failure branch, storing errCode "success" together with the
                // INFO text.
                if (!TextUtils.isEmpty(errCode) && "SUCCESS".equals(errCode)) {
                    result.setIsSucc(true);
                } else {
                    errMsg = resultObject.optString("INFO");
                    result.setIsSucc(false);
                    result.setErrCode(errCode);
                    result.setErrMsg(errMsg);
                }
            } else if (serviceResult != null) {
                // Same decision as the QUERY_RESP branch, applied to the ServiceResult envelope.
                JSONObject resultObject = serviceResult.optJSONObject("RESULT");
                errCode = resultObject.optString("CODE");
                if (!TextUtils.isEmpty(errCode) && "SUCCESS".equals(errCode)) {
                    result.setIsSucc(true);
                } else {
                    errMsg = resultObject.optString("INFO");
                    result.setIsSucc(false);
                    result.setErrCode(errCode);
                    result.setErrMsg(errMsg);
                }
            } else {
                // No recognised envelope at all counts as failure, with errCode and errMsg left
                // unset.
                result.setIsSucc(false);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same status decision as getServiceResponse, but only the REFUND_RESP envelope is accepted; a
     * reply under any other top-level key counts as failure.
     */
    public static ServiceResult getRefundOrderResponse(String response) {
        ServiceResult result = new ServiceResult();
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject serviceResult = jsonObject
                    .optJSONObject("REFUND_RESP");
            String errCode;
            String errMsg;

            if (serviceResult != null) {
                JSONObject resultObject = serviceResult.optJSONObject("RESULT");
                errCode = resultObject.optString("CODE");
                // As elsewhere in this class, only the exact string "SUCCESS" in RESULT.CODE
                // counts as success.
                if (!TextUtils.isEmpty(errCode) && "SUCCESS".equals(errCode)) {
                    result.setIsSucc(true);
                } else {
                    errMsg = resultObject.optString("INFO");
                    result.setIsSucc(false);
                    result.setErrCode(errCode);
                    result.setErrMsg(errMsg);
                }
            } else {
                result.setIsSucc(false);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same status decision as getServiceResponse, but only the CANCELTRADE_RESP envelope is
     * accepted.
     */
    public static ServiceResult getCancelOrderResponse(String response) {
        ServiceResult result = new ServiceResult();
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject serviceResult = jsonObject
                    .optJSONObject("CANCELTRADE_RESP");
            String errCode;
            String errMsg;

            if (serviceResult != null) {
                JSONObject resultObject = serviceResult.optJSONObject("RESULT");
                errCode = resultObject.optString("CODE");
                // Failure copies CODE and INFO into the result, just as in the refund check.
                if (!TextUtils.isEmpty(errCode) && "SUCCESS".equals(errCode)) {
                    result.setIsSucc(true);
                } else {
                    errMsg = resultObject.optString("INFO");
                    result.setIsSucc(false);
                    result.setErrCode(errCode);
                    result.setErrMsg(errMsg);
                }
            } else {
                result.setIsSucc(false);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Copies the login reply into the process-wide LoginResponse singleton instead of returning a
     * value, so a later call overwrites what an earlier call stored. Scalar fields come from
     * "remote", "user" and "user.company", and then the pay-channel list is replaced. Only the
     * getJSONObject call in the array branch can throw here, so a failure leaves every scalar
     * field updated and the previous channel list in place.
     */
    public static void getLoginServiceResponse(JSONObject json) {
        try {
            JSONObject userObject = json.optJSONObject("user");
            JSONObject busi = userObject.optJSONObject("company");
            JSONObject remote = json.optJSONObject("remote");

            // The session key comes from remote.busiKey and is stored first, ahead of the company
            // and user fields.
            LoginResponse.getInstance().setKEY(remote.optString("busiKey"));

            // Company fields are kept as strings here, whereas parseLoginServiceResponse converts
            // several of them to ints.
            LoginResponse.getInstance().setID(busi.optString("id"));
            LoginResponse.getInstance().setBUSI_NAME(busi.optString("name"));
            LoginResponse.getInstance().setBUSI_TYPE(busi.optString("type"));
            LoginResponse.getInstance().setCHARGE_MODE(
                    busi.optString("chargeMode"));
            LoginResponse.getInstance().setPROFIT(busi.optString("profit"));
            // amountLimit is trimmed of surrounding whitespace; every other field is stored
            // exactly as sent.
            LoginResponse.getInstance().setAMOUNT_LIMIT(
                    busi.optString("amountLimit").trim());
            LoginResponse.getInstance().setREFUND_AT_SCENE(
                    busi.optString("refundAtScene"));
            LoginResponse.getInstance().setTIME_LIMIT(
                    busi.optString("timeLimit"));
            // BUSI_ID takes the company's "code", while ID above takes the company's "id"; the two
            // are distinct values.
            LoginResponse.getInstance().setBUSI_ID(busi.optString("code"));

            LoginResponse.getInstance().setUSER_ID(userObject.optString("id"));
            LoginResponse.getInstance().setLOGIN_NAME(
                    userObject.optString("loginName"));
            LoginResponse.getInstance().setLOGIN_PWD(
                    userObject.optString("password"));

            // The explicit "" fallbacks give the same result as optString without one, since both
            // yield an empty string when the key is missing.
            LoginResponse.getInstance().setOP_NAME(userObject.optString("name", ""));
            LoginResponse.getInstance().setLOGIN_TIME(
                    userObject.optString("loginDate", ""));
            LoginResponse.getInstance().setIMEI(userObject.optString("imei", ""));
            LoginResponse.getInstance().setTE_TYPE(userObject.optString("teType", ""));
            LoginResponse.getInstance().setAPP_VER(userObject.optString("appVer", ""));
            LoginResponse.getInstance().setUSER_TYPE(
                    userObject.optString("userType", ""));
            // USER_STATE is read from "loginStatus"; getAccountResponse reads "loginFlag" for the
            // matching field.
            LoginResponse.getInstance().setUSER_STATE(
                    userObject.optString("loginStatus", ""));

            // The channels value may be missing or an empty array (which stores an empty list), a
            // single object (one-element list) or a non-empty array.
            switch (objectOrArray(json, "channels")) {
                case TYPE_NONE:
                    LoginResponse.getInstance().setBUSI_PAY_CHANNELS(
                            new ArrayList<PayChannel>());
                    break;
                case TYPE_JSONOBJECT:
                    // In object form, id, busiId and sortNo come from the channels object itself,
                    // while the payment name, type and channel id come from its nested "channel"
                    // object. For example,
                    // {"id":"7","busiId":"B1","sortNo":"2","channel":{"id":"3","paymentName":"N","paymentType":"1"}}
                    // gives ID "7" and PAY_CHANNEL_ID "3".
                    JSONObject channels = json.optJSONObject("channels");
                    if (channels != null) {
                        List<PayChannel> channelList = new ArrayList<PayChannel>();
                        JSONObject channel = channels.optJSONObject("channel");
                        PayChannel payChannel = new PayChannel();
                        payChannel.setID(channels.optString("id"));
                        payChannel.setBUSI_ID(channels.optString("busiId"));
                        payChannel.setPAYMENT_NAME(channel.optString("paymentName"));
                        payChannel.setPAYMENT_TYPE(channel.optString("paymentType"));
                        payChannel.setPAY_CHANNEL_ID(channel.optString("id"));
                        payChannel.setSORT_NO(channels.optString("sortNo"));
                        channelList.add(payChannel);
                        LoginResponse.getInstance().setBUSI_PAY_CHANNELS(
                                channelList);
                    }
                    break;
                case TYPE_JSONARRAY:
                    // Each array element is split between its own fields and its nested "channel"
                    // in the same way as the object form, and the list keeps array order.
                    JSONArray channelsArray = json.optJSONArray("channels");
                    if (channelsArray != null) {
                        List<PayChannel> channelsList = new ArrayList<PayChannel>();
                        for (int i = 0; i < channelsArray.length(); i++) {
                            // getJSONObject throws JSONException when an element is not an object.
                            // The catch below then ends the method before setBUSI_PAY_CHANNELS
                            // runs, so the old channel list stays.
                            JSONObject channel = channelsArray.getJSONObject(i)
                                    .optJSONObject("channel");

                            PayChannel payChannel = new PayChannel();

                            payChannel.setBUSI_ID(channelsArray.getJSONObject(i)
                                    .optString("busiId"));
                            payChannel.setID(channelsArray.getJSONObject(i)
                                    .optString("id"));
                            payChannel.setPAYMENT_NAME(channel
                                    .optString("paymentName"));
                            payChannel.setPAYMENT_TYPE(channel
                                    .optString("paymentType"));
                            payChannel.setPAY_CHANNEL_ID(channel
                                    .optString("id"));
                            payChannel.setSORT_NO(channelsArray.getJSONObject(i)
                                    .optString("sortNo"));
                            channelsList.add(payChannel);
                        }
                        LoginResponse.getInstance().setBUSI_PAY_CHANNELS(
                                channelsList);
                    }
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     * 登录解析
     */
    public static User parseLoginServiceResponse(JSONObject json) {

        // Parses the same payload as getLoginServiceResponse into a new User. Numeric fields go
        // through optInt, and remote.verifyKey is also kept. Because the catch resets u to null,
        // callers get either a fully built User or null, never a partly filled one.
        User u = null;
        try {
            JSONObject user = json.optJSONObject("user");
            JSONObject company = user.optJSONObject("company");
            JSONObject remote = json.optJSONObject("remote");

            u = new User();

            // Both remote keys are stored: busiKey as the key and verifyKey as the verification
            // key.
            u.setKey(remote.optString("busiKey"));
            u.setVerifyKey(remote.optString("verifyKey"));

            u.setBusiId(company.optString("id"));
            u.setBusiName(company.optString("name"));
            // optInt turns numeric strings into numbers, so "type":"2" gives 2, while a missing or
            // non-numeric value such as "abc" gives 0.
            u.setBusiType(company.optInt("type"));
            u.setChargeMode(company.optInt("chargeMode"));
            u.setProfit(company.optString("profit"));
            u.setAmountLimit(company.optInt("amountLimit"));
            u.setRefundAtScene(company.optInt("refundAtScene"));
            u.setTimeLimit(company.optInt("timeLimit"));
            // The company "code" goes to code and the company "id" to busiId here, the reverse of
            // what the setter names in LoginResponse might suggest, so check which value a caller
            // needs.
            u.setCode(company.optString("code"));


            // The same user id is stored twice, as id and as userId.
            u.setId(user.optInt("id"));
            u.setUserId(user.optInt("id"));
            u.setLoginName(user.optString("loginName"));
            u.setLoginPwd(user.optString("password"));

            // String fields use optString without a fallback, so a missing key becomes "".
            u.setOpName(user.optString("name"));
            u.setLoginTime(user.optString("loginDate"));
            u.setImei(user.optString("imei"));
            u.setTeType(user.optInt("teType"));
            u.setAppVer(user.optInt("appVer"));
            u.setUserType(user.optInt("userType"));
            u.setUserState(user.optInt("loginStatus"));

            // Channel parsing matches getLoginServiceResponse, except that the resulting list goes
            // to the User.
            switch (objectOrArray(json, "channels")) {
                case TYPE_NONE:
                    u.setChannels(
                            new ArrayList<PayChannel>());
                    break;
                case TYPE_JSONOBJECT:
                    JSONObject channels = json.optJSONObject("channels");
                    if (channels != null) {
                        List<PayChannel> channelList = new ArrayList<PayChannel>();
                        JSONObject channel = channels.optJSONObject("channel");
                        PayChannel payChannel = new PayChannel();
                        payChannel.setID(channels.optString("id"));
                        payChannel.setBUSI_ID(channels.optString("busiId"));
                        payChannel.setPAYMENT_NAME(channel.optString("paymentName"));
                        payChannel.setPAYMENT_TYPE(channel.optString("paymentType"));
                        payChannel.setPAY_CHANNEL_ID(channel.optString("id"));
                        payChannel.setSORT_NO(channels.optString("sortNo"));
                        channelList.add(payChannel);
                        u.setChannels(channelList);
                    }
                    break;
                case TYPE_JSONARRAY:
                    JSONArray channelsArray = json.optJSONArray("channels");
                    if (channelsArray != null) {
                        List<PayChannel> channelsList = new ArrayList<PayChannel>();
                        for (int i = 0; i < channelsArray.length(); i++) {
                            // A non-object element throws here, and the catch then discards the
                            // whole User.
                            JSONObject channel = channelsArray.getJSONObject(i)
                                    .optJSONObject("channel");

                            PayChannel payChannel = new PayChannel();

                            payChannel.setBUSI_ID(channelsArray.getJSONObject(i)
                                    .optString("busiId"));
                            payChannel.setID(channelsArray.getJSONObject(i)
                                    .optString("id"));
                            payChannel.setPAYMENT_NAME(channel
                                    .optString("paymentName"));
                            payChannel.setPAYMENT_TYPE(channel
                                    .optString("paymentType"));
                            payChannel.setPAY_CHANNEL_ID(channel
                                    .optString("id"));
                            payChannel.setSORT_NO(channelsArray.getJSONObject(i)
                                    .optString("sortNo"));
                            channelsList.add(payChannel);
                        }
                        u.setChannels(channelsList);
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            u = null;
        }
        return u;
    }

    /**
     * Builds an AccessAccount from a reply whose "user" object and user "id" are required. A
     * missing "user" returns null. A missing "id" throws only after the account exists, so an
     * AccessAccount with no fields set is returned. getString turns a numeric id into text, so 5
     * becomes "5".
     */
    public static AccessAccount getAccountResponse(String data) {

        AccessAccount account = null;
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONObject userObject = jsonObject.getJSONObject("user");
            account = new AccessAccount();
            account.setID(userObject.getString("id"));
            account.setLOGIN_NAME(userObject.optString("loginName"));
            account.setOP_NAME(userObject.optString("name", ""));

            // Company data is optional. BUSI_ID is filled from company.code only when a company
            // object is present, and stays unset otherwise.
            JSONObject company = userObject.optJSONObject("company");
            if (company != null) {
                account.setBUSI_ID(company.optString("code"));
            }

            account.setLOGIN_TIME(userObject.optString("loginDate"));
            account.setIMEI(userObject.optString("imei"));
            account.setTE_TYPE(userObject.optString("teType", ""));
            account.setAPP_VER(userObject.optString("appVer", ""));
            account.setUSER_TYPE(userObject.optString("userType", ""));
            // The account state comes from "loginFlag", unlike the login parsers, which read
            // "loginStatus".
            account.setUSER_STATE(userObject.optString("loginFlag", ""));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return account;
    }

    /**
     * Follows ServiceResult.alipay down to response.alipay. The outer is_success must be exactly
     * "T" and the inner result_code exactly "SUCCESS". sign, sign_type and out_trade_no are
     * required through getString, so if any is missing the caught exception leaves the result
     * null. The image URLs, qr_code and voucher_type default to "".
     */
    public static ResponseAlipayInfo getPrepaidAlipayResponse(String response) {
        ResponseAlipayInfo responseAlipayInfo = null;
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject serviceResultObject = jsonObject
                    .getJSONObject("ServiceResult");

            JSONObject alipayObject = serviceResultObject
                    .getJSONObject("alipay");
            String is_success = alipayObject.getString("is_success");

            // Any other is_success value, "F" included, skips the whole block and returns null
            // without touching the nested response.
            if (!TextUtils.isEmpty(is_success) && "T".equals(is_success)) {

                String sign = alipayObject.getString("sign");
                String sign_type = alipayObject.getString("sign_type");
                JSONObject responseObject = alipayObject
                        .getJSONObject("response");

                JSONObject alipayChildObject = responseObject
                        .getJSONObject("alipay");

                String result_code = alipayChildObject.getString("result_code");
                if (!TextUtils.isEmpty(result_code)
                        && "SUCCESS".equals(result_code)) {
                    // out_trade_no is the only inner field read with getString, so it is the only
                    // one whose absence turns the result into null.
                    String out_trade_no = alipayChildObject
                            .getString("out_trade_no");
                    String pic_url = alipayChildObject.optString("pic_url", "");
                    String qr_code = alipayChildObject.optString("qr_code", "");

                    String small_pic_url = alipayChildObject.optString(
                            "small_pic_url", "");
                    String voucher_type = alipayChildObject.optString(
                            "voucher_type", "");
                    // The result objects are created only after every required read has passed, so
                    // the method returns either null or a complete ResponseAlipayInfo.
                    responseAlipayInfo = new ResponseAlipayInfo();
                    AlipayInfo alipayInfo = new AlipayInfo();
                    alipayInfo.setOut_trade_no(out_trade_no);
                    alipayInfo.setPic_url(pic_url);
                    alipayInfo.setQr_code(qr_code);
                    alipayInfo.setSmall_pic_url(small_pic_url);
                    alipayInfo.setVoucher_type(voucher_type);
                    responseAlipayInfo.setAlipay(alipayInfo);
                    responseAlipayInfo.setSign(sign);
                    responseAlipayInfo.setSign_type(sign_type);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return responseAlipayInfo;
    }

    /**
     * Requires the ServiceResult envelope, then reads an optional weixinResp block. A result is
     * built only when both return_code and result_code equal "SUCCESS". Otherwise, or when the
     * block is missing, the method returns null. After the envelope every read uses optString and
     * cannot throw, so absent fields become "".
     */
    public static ResponseWeiXinInfo getPrepaidWeiXinResponse(String response) {
        ResponseWeiXinInfo responseWeiXinInfo = null;
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject serviceResultObject = jsonObject
                    .getJSONObject("ServiceResult");
            JSONObject weixinRespObject = serviceResultObject
                    .optJSONObject("weixinResp");

            if (weixinRespObject != null) {
                String return_code = weixinRespObject.optString("return_code");
                // return_code is checked before result_code is read, so a failed return_code never
                // looks at the inner result.
                if (!TextUtils.isEmpty(return_code)
                        && "SUCCESS".equals(return_code)) {
                    String result_code = weixinRespObject
                            .optString("result_code");
                    if (!TextUtils.isEmpty(result_code)
                            && "SUCCESS".equals(result_code)) {
                        String out_trade_no = weixinRespObject
                                .optString("out_trade_no");
                        String appid = weixinRespObject.optString("appid");
                        String code_url = weixinRespObject
                                .optString("code_url");
                        String mch_id = weixinRespObject.optString("mch_id");
                        String nonce_str = weixinRespObject
                                .optString("nonce_str");
                        String prepay_id = weixinRespObject
                                .optString("prepay_id");
                        String return_msg = weixinRespObject
                                .optString("return_msg");
                        String sign = weixinRespObject.optString("sign");
                        String trade_type = weixinRespObject
                                .optString("trade_type");
                        responseWeiXinInfo = new ResponseWeiXinInfo();

                        responseWeiXinInfo.setOut_trade_no(out_trade_no);
                        responseWeiXinInfo.setAppid(appid);
                        responseWeiXinInfo.setCode_url(code_url);
                        responseWeiXinInfo.setMch_id(mch_id);
                        responseWeiXinInfo.setNonce_str(nonce_str);
                        responseWeiXinInfo.setPrepay_id(prepay_id);
                        // Both status codes are copied into the result, although on this path both
                        // are always "SUCCESS".
                        responseWeiXinInfo.setResult_code(result_code);
                        responseWeiXinInfo.setReturn_code(return_code);
                        responseWeiXinInfo.setReturn_msg(return_msg);
                        responseWeiXinInfo.setSign(sign);
                        responseWeiXinInfo.setTrade_type(trade_type);
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return responseWeiXinInfo;
    }

    /**
     * Requires the ServiceResult envelope. A missing envelope or invalid JSON throws, the
     * exception is printed and logged under a debug tag, and null is returned. With the envelope
     * present, a ResponseBankInfo is always returned, and its out_order_no and bankPayURL are ""
     * when absent.
     */
    public static ResponseBankInfo getPrepaidBankResponse(String response) {
        ResponseBankInfo responseBankInfo = null;
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject serviceResultObject = jsonObject
                    .getJSONObject("ServiceResult");
            if (serviceResultObject != null) {
                responseBankInfo = new ResponseBankInfo();

                // No status code is checked here, so an envelope without those two keys still
                // yields an object holding two empty strings.
                String out_order_no = serviceResultObject
                        .optString("out_order_no");
                String bankPayURL = serviceResultObject
                        .optString("bankPayURL");
                responseBankInfo.setBankPayURL(bankPayURL);
                responseBankInfo.setOut_order_no(out_order_no);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("ixtezo", e.getMessage());
        }
        return responseBankInfo;
    }

    public static ChargeInfo getOrderResultResponse(String response) {

        // Builds a ChargeInfo from the ORDER_RESP envelope, which is required; without it null is
        // returned. Unlike getPrepaidResultResponse there is no state check, so any ORDER_RESP
        // gives an object. Apart from the envelope, every read is optional and defaults to "".
        ChargeInfo chargeInfo = null;

        try {

            JSONObject jsonObject = new JSONObject(response);
            JSONObject chargeObject = jsonObject.getJSONObject("ORDER_RESP");
            chargeInfo = new ChargeInfo();

            String subject = chargeObject.optString("PAY_SUBJECT");
            JSONObject FUND_BILL_LIST = chargeObject
                    .optJSONObject("FUND_BILL_LIST");
            if (FUND_BILL_LIST != null) {
                JSONArray TRADEFUNDBILL = FUND_BILL_LIST
                        .optJSONArray("TRADEFUNDBILL");
                // Fund bills are kept when TRADEFUNDBILL is a non-empty array, or a single bill
                // sent as an object (see the else branch); no list is set when there are none.
                if (TRADEFUNDBILL != null && TRADEFUNDBILL.length() > 0) {

                    List<TradeFundBill> tradeFundBills = new ArrayList<TradeFundBill>();
                    for (int i = 0; i < TRADEFUNDBILL.length(); i++) {
                        // Elements that are not objects are skipped. For example,
                        // [{"FUND_CHANNEL":"c","AMOUNT":"1.00"},"x"] gives a one-bill list.
                        JSONObject t = TRADEFUNDBILL.optJSONObject(i);
                        if (t != null) {
                            TradeFundBill bill = new TradeFundBill();
                            // The raw FUND_CHANNEL code is mapped through SysHelp.getFundChannel
                            // before it is stored; the amount stays the server's string.
                            bill.setFund_channel(SysHelp.getFundChannel(t
                                    .optString("FUND_CHANNEL")));
                            bill.setAmount(t.optString("AMOUNT"));
                            tradeFundBills.add(bill);
                        }
                    }
                    chargeInfo.setTradeFundBills(tradeFundBills);
                } else if (FUND_BILL_LIST.optJSONObject("TRADEFUNDBILL") != null) {
                    JSONObject t = FUND_BILL_LIST.optJSONObject("TRADEFUNDBILL");
                    TradeFundBill bill = new TradeFundBill();
                    bill.setFund_channel(SysHelp.getFundChannel(t
                            .optString("FUND_CHANNEL")));
                    bill.setAmount(t.optString("AMOUNT"));
                    List<TradeFundBill> tradeFundBills = new ArrayList<TradeFundBill>();
                    tradeFundBills.add(bill);
                    chargeInfo.setTradeFundBills(tradeFundBills);
                }

            }
            // These values come from the top level of ORDER_RESP, whatever channel the charge
            // used.
            String amt = chargeObject.optString("AMT");
            String busi_id = chargeObject.optString("BUSI_ID");
            String chargeCode = chargeObject.optString("CHARGE_CODE");
            String begin_time = chargeObject.optString("BEGIN_TIME", "");
            String charge_type = chargeObject.optString("CODE_SCAN_TYPE");
            String end_time_str = chargeObject.optString("END_TIME", "");
            String out_trade_no = chargeObject.optString("CHARGE_DOWN_CODE");
            String op_id = chargeObject.optString("OPER_ID");
            String op_imei = chargeObject.optString("DEV_ID", "");
            // OP_NAME is filled from the same OPER_ID key as OP_ID, and becomes "" when the key is
            // missing.
            String op_name = chargeObject.optString("OPER_ID", "");
            String payment_term = chargeObject.optString("CHANNEL_TYPE");

            chargeInfo.setTotal_fee(amt);
            chargeInfo.setBUSI_ID(busi_id);
            chargeInfo.setOut_trade_no(out_trade_no);
            chargeInfo.setOP_ID(op_id);
            chargeInfo.setOP_IMEI(op_imei);
            chargeInfo.setOP_NAME(op_name);
            chargeInfo.setPAYMENT_TERM(payment_term);
            chargeInfo.setChargeCode(chargeCode);
            chargeInfo.setSUBJECT(subject);
            chargeInfo.setBEGIN_TIME(begin_time);
            // The one BEGIN_TIME value is stored in both the raw and the string begin-time fields.
            chargeInfo.setBEGIN_TIME_STR(begin_time);
            chargeInfo.setEND_TIME_STR(end_time_str);
            chargeInfo.setCHARGE_TYPE(charge_type);

            // The weixin block is optional. Its transaction_id is stored both as TRANSACTION_ID
            // and as Trade_no.
            JSONObject weixinObject = chargeObject.optJSONObject("weixin");
            if (weixinObject != null) {

                chargeInfo.setAppid(weixinObject.optString("appid"));
                chargeInfo.setBANK_TYPE(weixinObject.optString("BANK_TYPE"));
                chargeInfo.setBody(weixinObject.optString("body"));
                chargeInfo.setFEE_TYPE(weixinObject.optString("FEE_TYPE"));
                chargeInfo
                        .setIS_SUBSCRIBE(weixinObject.optString("IS_SUBSCRIBE"));
                chargeInfo.setMch_id(weixinObject.optString("mch_id"));
                chargeInfo.setNotify_url(weixinObject.optString("notify_url"));
                chargeInfo.setOpenid(weixinObject.optString("openid"));
                chargeInfo.setSpbill_create_ip(weixinObject
                        .optString("spbill_create_ip"));
                chargeInfo.setTime_start(weixinObject.optString("time_start"));
                chargeInfo
                        .setTime_expire(weixinObject.optString("time_expire"));
                chargeInfo.setTrade_type(weixinObject.optString("trade_type"));
                chargeInfo.setTRANSACTION_ID(weixinObject
                        .optString("transaction_id"));

                chargeInfo.setTrade_no(weixinObject.optString("transaction_id"));

                chargeInfo
                        .setCoupon_fee(weixinObject.optString("COUPON_FEE"));

            }

            // The ali block is read after weixin, so when both are present, ali's trade_no
            // replaces the weixin transaction id in Trade_no, and ali's SUBJECT replaces
            // PAY_SUBJECT.
            JSONObject ali = chargeObject.optJSONObject("ali");
            if (ali != null) {
                chargeInfo.setPAY_EMAIL(ali.optString("buyer_logon_id", ""));
                chargeInfo.setPAY_ID(ali.optString("buyer_user_id", ""));
                chargeInfo.setSUBJECT(ali.optString("SUBJECT"));
                chargeInfo.setTrade_no(ali.optString("trade_no"));
            }

            // The POS fields are read last and do not depend on which channel blocks were present.
            String pos_id = chargeObject.optString("POS_ID");
            String pos_op_id = chargeObject.optString("POS_OP_ID");
            String pos_op_name = chargeObject.optString("POS_OP_NAME");
            String pos_dev_id = chargeObject.optString("POS_DEV_ID");

            chargeInfo.setPOS_ID(pos_id);
            chargeInfo.setPOS_OP_ID(pos_op_id);
            chargeInfo.setPOS_OP_NAME(pos_op_name);
            chargeInfo.setPOS_DEV_ID(pos_dev_id);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return chargeInfo;
    }

    public static ChargeInfo getPrepaidResultResponse(String response) {

        // Builds a ChargeInfo from the required QUERY_RESP envelope, but only when STATE is the
        // string "1". Any other or missing STATE returns null, as does a missing envelope or
        // invalid JSON. Field mapping otherwise follows getOrderResultResponse, with STATE also
        // kept.
        ChargeInfo chargeInfo = null;

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject chargeObject = jsonObject.getJSONObject("QUERY_RESP");

            String state = chargeObject.optString("STATE");

            // The state is compared as a string, so a numeric STATE of 1 also matches, because
            // optString renders it as "1".
            if ("1".equals(state)) {

                chargeInfo = new ChargeInfo();

                JSONObject FUND_BILL_LIST = chargeObject
                        .optJSONObject("FUND_BILL_LIST");
                if (FUND_BILL_LIST != null) {
                    JSONArray TRADEFUNDBILL = FUND_BILL_LIST
                            .optJSONArray("TRADEFUNDBILL");

                    // Unlike getOrderResultResponse, a list is stored whenever FUND_BILL_LIST
                    // exists, so an empty TRADEFUNDBILL array gives an empty list instead of none.
                    List<TradeFundBill> tradeFundBills = new ArrayList<TradeFundBill>();
                    if (TRADEFUNDBILL != null) {

                        for (int j = 0; j < TRADEFUNDBILL.length(); j++) {
                            JSONObject t = TRADEFUNDBILL.optJSONObject(j);
                            if (t != null) {
                                TradeFundBill bill = new TradeFundBill();
                                bill.setFund_channel(SysHelp.getFundChannel(t
                                        .optString("FUND_CHANNEL")));
                                bill.setAmount(t.optString("AMOUNT"));
                                tradeFundBills.add(bill);
                            }
                        }

                    } else {
                        JSONObject t = FUND_BILL_LIST
                                .optJSONObject("TRADEFUNDBILL");
                        if (t != null) {
                            TradeFundBill bill = new TradeFundBill();
                            bill.setFund_channel(SysHelp.getFundChannel(t
                                    .optString("FUND_CHANNEL")));
                            bill.setAmount(t.optString("AMOUNT"));
                            tradeFundBills.add(bill);
                        }
                    }
                    chargeInfo.setTradeFundBills(tradeFundBills);
                }

                String subject = chargeObject.optString("PAY_SUBJECT");
                String amt = chargeObject.optString("AMT");
                String busi_id = chargeObject.optString("BUSI_ID");
                String chargeCode = chargeObject.optString("CHARGE_CODE");
                String begin_time = chargeObject.optString("BEGIN_TIME", "");
                String charge_type = chargeObject.optString("CODE_SCAN_TYPE");
                String end_time_str = chargeObject.optString("END_TIME", "");
                String out_trade_no = chargeObject
                        .optString("CHARGE_DOWN_CODE");
                String op_id = chargeObject.optString("OPER_ID");
                String op_imei = chargeObject.optString("DEV_ID", "");
                // As in the order parser, OP_NAME takes the OPER_ID value.
                String op_name = chargeObject.optString("OPER_ID", "");
                String payment_term = chargeObject.optString("CHANNEL_TYPE");

                chargeInfo.setTotal_fee(amt);
                chargeInfo.setBUSI_ID(busi_id);
                chargeInfo.setOut_trade_no(out_trade_no);
                chargeInfo.setOP_ID(op_id);
                chargeInfo.setOP_IMEI(op_imei);
                chargeInfo.setOP_NAME(op_name);
                chargeInfo.setPAYMENT_TERM(payment_term);
                chargeInfo.setChargeCode(chargeCode);
                chargeInfo.setSTATE(state);
                chargeInfo.setSUBJECT(subject);
                chargeInfo.setBEGIN_TIME(begin_time);
                chargeInfo.setBEGIN_TIME_STR(begin_time);
                chargeInfo.setEND_TIME_STR(end_time_str);
                chargeInfo.setCHARGE_TYPE(charge_type);

                JSONObject weixinObject = chargeObject.optJSONObject("weixin");
                if (weixinObject != null) {

                    chargeInfo.setAppid(weixinObject.optString("appid"));
                    chargeInfo
                            .setBANK_TYPE(weixinObject.optString("BANK_TYPE"));
                    chargeInfo.setBody(weixinObject.optString("body"));
                    chargeInfo.setFEE_TYPE(weixinObject.optString("FEE_TYPE"));
                    chargeInfo.setIS_SUBSCRIBE(weixinObject
                            .optString("IS_SUBSCRIBE"));
                    chargeInfo.setMch_id(weixinObject.optString("mch_id"));
                    chargeInfo.setNotify_url(weixinObject
                            .optString("notify_url"));
                    chargeInfo.setOpenid(weixinObject.optString("openid"));
                    chargeInfo.setSpbill_create_ip(weixinObject
                            .optString("spbill_create_ip"));
                    chargeInfo.setTime_start(weixinObject
                            .optString("time_start"));
                    chargeInfo.setTime_expire(weixinObject
                            .optString("time_expire"));
                    chargeInfo.setTrade_type(weixinObject
                            .optString("trade_type"));
                    chargeInfo.setTRANSACTION_ID(weixinObject
                            .optString("transaction_id"));

                    chargeInfo.setTrade_no(weixinObject
                            .optString("transaction_id"));

                    chargeInfo.setCoupon_fee(weixinObject
                            .optString("COUPON_FEE"));

                }

                // ali is applied after weixin, so its SUBJECT and trade_no win when both blocks
                // exist.
                JSONObject ali = chargeObject.optJSONObject("ali");
                if (ali != null) {
                    chargeInfo.setPAY_EMAIL(ali.optString("buyer_logon_id", ""));
                    chargeInfo.setPAY_ID(ali.optString("buyer_user_id", ""));
                    chargeInfo.setSUBJECT(ali.optString("SUBJECT"));
                    chargeInfo.setTrade_no(ali.optString("trade_no"));
                }

                String pos_id = chargeObject.optString("POS_ID");
                String pos_op_id = chargeObject.optString("POS_OP_ID");
                String pos_op_name = chargeObject.optString("POS_OP_NAME");
                String pos_dev_id = chargeObject.optString("POS_DEV_ID");

                chargeInfo.setPOS_ID(pos_id);
                chargeInfo.setPOS_OP_ID(pos_op_id);
                chargeInfo.setPOS_OP_NAME(pos_op_name);
                chargeInfo.setPOS_DEV_ID(pos_dev_id);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return chargeInfo;
    }

    /**
     * Turns ServiceResult.charges into a list of ChargeInfo. The envelope is required. A missing
     * charges key or an empty array gives an empty list, a single object gives one entry, and an
     * array gives one entry per element in order. On a JSONException the returned list holds every
     * charge added before the failure, so a bad element drops itself and all the elements after
     * it.
     */
    public static List<ChargeInfo> getQueryTradesResponse(String response) {
        List<ChargeInfo> chargeList = new ArrayList<ChargeInfo>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject serviceResultObject = jsonObject
                    .getJSONObject("ServiceResult");

            switch (objectOrArray(serviceResultObject, "charges")) {
                case TYPE_JSONOBJECT:
                    JSONObject chargesObject = serviceResultObject
                            .getJSONObject("charges");

                    // The object branch and the array branch below map the same keys; a change to
                    // one mapping has to be made in both.
                    ChargeInfo chargeInfo = new ChargeInfo();

                    JSONObject FUND_BILL_LIST = chargesObject
                            .optJSONObject("FUND_BILL_LIST");

                    if (FUND_BILL_LIST != null) {
                        JSONArray TRADEFUNDBILL = FUND_BILL_LIST
                                .optJSONArray("TRADEFUNDBILL");
                        // A list is stored whenever FUND_BILL_LIST exists, even if it ends up
                        // empty.
                        List<TradeFundBill> tradeFundBills = new ArrayList<TradeFundBill>();

                        if (TRADEFUNDBILL != null) {

                            for (int j = 0; j < TRADEFUNDBILL.length(); j++) {
                                JSONObject t = TRADEFUNDBILL.optJSONObject(j);
                                if (t != null) {
                                    TradeFundBill bill = new TradeFundBill();
                                    bill.setFund_channel(SysHelp.getFundChannel(t
                                            .optString("FUND_CHANNEL")));
                                    bill.setAmount(t.optString("AMOUNT"));
                                    tradeFundBills.add(bill);
                                }
                            }

                        } else {
                            JSONObject t = FUND_BILL_LIST
                                    .optJSONObject("TRADEFUNDBILL");
                            if (t != null) {
                                TradeFundBill bill = new TradeFundBill();
                                bill.setFund_channel(SysHelp.getFundChannel(t
                                        .optString("FUND_CHANNEL")));
                                bill.setAmount(t.optString("AMOUNT"));
                                tradeFundBills.add(bill);
                            }
                        }
                        chargeInfo.setTradeFundBills(tradeFundBills);
                    }

                    // total_fee is set twice and only the AMT value remains, "" when AMT is
                    // missing.
                    chargeInfo.setTotal_fee(chargesObject
                            .optString("total_fee"));
                    chargeInfo
                            .setTotal_fee(chargesObject.optString("AMT"));
                    chargeInfo.setBEGIN_TIME(chargesObject.optString(
                            "BEGIN_TIME", ""));
                    chargeInfo.setBEGIN_TIME_STR(chargesObject.optString(
                            "BEGIN_TIME", ""));
                    chargeInfo.setBUSI_ID(chargesObject.optString("BUSI_ID"));
                    chargeInfo.setCHARGE_TYPE(chargesObject
                            .optString("CODE_SCAN_TYPE"));
                    chargeInfo.setEND_TIME_STR(chargesObject.optString(
                            "END_TIME", ""));
                    chargeInfo.setChargeCode(chargesObject
                            .optString("CHARGE_CODE"));
                    chargeInfo.setOut_trade_no(chargesObject
                            .optString("CHARGE_DOWN_CODE"));
                    chargeInfo.setOP_ID(chargesObject.optString("OPER_ID"));
                    chargeInfo.setOP_IMEI(chargesObject.optString("DEV_ID", ""));
                    chargeInfo.setOP_NAME(chargesObject.optString("OPER_ID", ""));
                    chargeInfo.setPAYMENT_TERM(chargesObject
                            .optString("CHANNEL_TYPE"));

                    // In query results the channel blocks are ALIPAY_CHARGE and WEIXIN_CHARGE with
                    // upper-case field names, while the order and prepaid parsers read "ali" and
                    // "weixin".
                    JSONObject alipay = chargesObject
                            .optJSONObject("ALIPAY_CHARGE");
                    if (alipay != null) {
                        chargeInfo.setPAY_EMAIL(alipay.optString("PAY_EMAIL",""));
                        chargeInfo.setPAY_ID(alipay.optString("PAY_ID",""));
                        chargeInfo.setSeller_email(alipay
                                .optString("SELLER_EMAIL"));
                        chargeInfo.setSeller_id(alipay.optString("SELLER_ID"));
                        chargeInfo.setTrade_no(alipay.optString("TRADE_NO"));
                    }

                    chargeInfo.setSTATE(chargesObject.optString("STATE"));
                    chargeInfo.setSUBJECT(chargesObject.optString("PAY_SUBJECT", ""));

                    // The POS id fields both take OPER_ID, and the POS name and device fields both
                    // take DEV_ID.
                    chargeInfo.setPOS_ID(chargesObject.optString("OPER_ID"));
                    chargeInfo.setPOS_OP_ID(chargesObject.optString("OPER_ID"));
                    chargeInfo
                            .setPOS_OP_NAME(chargesObject.optString("DEV_ID"));
                    chargeInfo
                            .setPOS_DEV_ID(chargesObject.optString("DEV_ID"));

                    JSONObject weixin = chargesObject
                            .optJSONObject("WEIXIN_CHARGE");
                    if (weixin != null) {

                        chargeInfo.setAppid(weixin.optString("appid"));
                        chargeInfo.setBANK_TYPE(weixin.optString("BANK_TYPE"));
                        chargeInfo.setBody(weixin.optString("body"));
                        chargeInfo.setFEE_TYPE(weixin.optString("FEE_TYPE"));
                        chargeInfo.setIS_SUBSCRIBE(weixin
                                .optString("IS_SUBSCRIBE"));
                        chargeInfo.setMch_id(weixin.optString("mch_id"));
                        chargeInfo.setNotify_url(weixin.optString("notify_url"));
                        chargeInfo.setOpenid(weixin.optString("openid"));
                        chargeInfo.setSpbill_create_ip(weixin
                                .optString("spbill_create_ip"));
                        chargeInfo.setTime_start(weixin.optString("time_start"));
                        chargeInfo
                                .setTime_expire(weixin.optString("time_expire"));
                        chargeInfo.setTrade_type(weixin.optString("trade_type"));
                        chargeInfo.setTRANSACTION_ID(weixin
                                .optString("transaction_id"));
                        chargeInfo.setTrade_no(weixin
                                .optString("transaction_id"));
                        chargeInfo.setCoupon_fee(weixin.optString("COUPON_FEE"));

                    }

                    // Trade_no is written by each block present, in order: ALIPAY_CHARGE TRADE_NO,
                    // then the WEIXIN_CHARGE transaction id, then bankCharge.bankOrderNo. The last
                    // block present wins.
                    JSONObject bankCharge = chargesObject
                            .optJSONObject("bankCharge");
                    if (bankCharge != null) {
                        chargeInfo.setTrade_no(bankCharge.optString("bankOrderNo"));
                    }
                    // MERCHANTPARA is read only in this query parser and is "" when absent.
                    chargeInfo.setMerchantPara(chargesObject.optString("MERCHANTPARA"));
                    chargeList.add(chargeInfo);

                    break;
                case TYPE_JSONARRAY:
                    // getJSONArray cannot fail here, since objectOrArray has already found a
                    // non-empty array under this key.
                    JSONArray chargesJsonArray = serviceResultObject
                            .getJSONArray("charges");
                    for (int i = 0; i < chargesJsonArray.length(); i++) {
                        // getJSONObject throws for an element that is not an object, which ends
                        // the loop; charges added before it are still returned.
                        JSONObject chargesObject1 = chargesJsonArray
                                .getJSONObject(i);

                        ChargeInfo chargeInfo1 = new ChargeInfo();

                        JSONObject FUND_BILL_LIST1 = chargesObject1
                                .optJSONObject("FUND_BILL_LIST");

                        if (FUND_BILL_LIST1 != null) {
                            JSONArray TRADEFUNDBILL = FUND_BILL_LIST1
                                    .optJSONArray("TRADEFUNDBILL");
                            List<TradeFundBill> tradeFundBills = new ArrayList<TradeFundBill>();

                            if (TRADEFUNDBILL != null) {

                                for (int j = 0; j < TRADEFUNDBILL.length(); j++) {
                                    JSONObject t = TRADEFUNDBILL.optJSONObject(j);
                                    if (t != null) {
                                        TradeFundBill bill = new TradeFundBill();
                                        bill.setFund_channel(SysHelp.getFundChannel(t
                                                .optString("FUND_CHANNEL")));
                                        bill.setAmount(t.optString("AMOUNT"));
                                        tradeFundBills.add(bill);
                                    }
                                }

                            } else {
                                JSONObject t = FUND_BILL_LIST1
                                        .optJSONObject("TRADEFUNDBILL");
                                if (t != null) {
                                    TradeFundBill bill = new TradeFundBill();
                                    bill.setFund_channel(SysHelp.getFundChannel(t
                                            .optString("FUND_CHANNEL")));
                                    bill.setAmount(t.optString("AMOUNT"));
                                    tradeFundBills.add(bill);
                                }
                            }
                            chargeInfo1.setTradeFundBills(tradeFundBills);
                        }

                        // Only AMT is read for the total here, with no total_fee read first.
                        chargeInfo1.setTotal_fee(chargesObject1
                                .optString("AMT"));
                        chargeInfo1.setBEGIN_TIME(chargesObject1.optString(
                                "BEGIN_TIME", ""));
                        chargeInfo1.setBEGIN_TIME_STR(chargesObject1.optString(
                                "BEGIN_TIME", ""));
                        chargeInfo1.setBUSI_ID(chargesObject1.optString("BUSI_ID"));
                        chargeInfo1.setCHARGE_TYPE(chargesObject1
                                .optString("CODE_SCAN_TYPE"));
                        chargeInfo1.setEND_TIME_STR(chargesObject1.optString(
                                "END_TIME", ""));
                        chargeInfo1.setChargeCode(chargesObject1
                                .optString("CHARGE_CODE"));
                        chargeInfo1.setOut_trade_no(chargesObject1
                                .optString("CHARGE_DOWN_CODE"));
                        chargeInfo1.setOP_ID(chargesObject1.optString("OPER_ID"));
                        chargeInfo1.setOP_IMEI(chargesObject1
                                .optString("DEV_ID", ""));
                        chargeInfo1.setOP_NAME(chargesObject1
                                .optString("OPER_ID", ""));
                        chargeInfo1.setPAYMENT_TERM(chargesObject1
                                .optString("CHANNEL_TYPE"));

                        JSONObject alipay1 = chargesObject1
                                .optJSONObject("ALIPAY_CHARGE");
                        if (alipay1 != null) {
                            chargeInfo1.setPAY_EMAIL(alipay1.optString(
                                    "PAY_EMAIL", ""));
                            chargeInfo1.setPAY_ID(alipay1.optString("PAY_ID", ""));
                            chargeInfo1.setSeller_email(alipay1
                                    .optString("SELLER_EMAIL"));
                            chargeInfo1.setSeller_id(alipay1.optString("SELLER_ID"));
                            chargeInfo1.setTrade_no(alipay1.optString("TRADE_NO"));
                        }
                        // Each element's STATE is stored as sent, with no filtering, so every
                        // charge is returned whatever its state.
                        chargeInfo1.setSTATE(chargesObject1.optString("STATE"));
                        chargeInfo1.setSUBJECT(chargesObject1.optString(
                                "PAY_SUBJECT", ""));

                        chargeInfo1.setPOS_ID(chargesObject1.optString("OPER_ID"));
                        chargeInfo1
                                .setPOS_OP_ID(chargesObject1.optString("OPER_ID"));
                        chargeInfo1.setPOS_OP_NAME(chargesObject1
                                .optString("DEV_ID"));
                        chargeInfo1
                                .setPOS_DEV_ID(chargesObject1.optString("DEV_ID"));

                        JSONObject weixin1 = chargesObject1
                                .optJSONObject("WEIXIN_CHARGE");
                        if (weixin1 != null) {

                            chargeInfo1.setAppid(weixin1.optString("appid"));
                            chargeInfo1
                                    .setBANK_TYPE(weixin1.optString("BANK_TYPE"));
                            chargeInfo1.setBody(weixin1.optString("body"));
                            chargeInfo1.setFEE_TYPE(weixin1.optString("FEE_TYPE"));
                            chargeInfo1.setIS_SUBSCRIBE(weixin1
                                    .optString("IS_SUBSCRIBE"));
                            chargeInfo1.setMch_id(weixin1.optString("mch_id"));
                            chargeInfo1.setNotify_url(weixin1
                                    .optString("notify_url"));
                            chargeInfo1.setOpenid(weixin1.optString("openid"));
                            chargeInfo1.setSpbill_create_ip(weixin1
                                    .optString("spbill_create_ip"));
                            chargeInfo1.setTime_start(weixin1
                                    .optString("time_start"));
                            chargeInfo1.setTime_expire(weixin1
                                    .optString("time_expire"));
                            chargeInfo1.setTrade_type(weixin1
                                    .optString("trade_type"));
                            chargeInfo1.setTRANSACTION_ID(weixin1
                                    .optString("transaction_id"));
                            chargeInfo1.setTrade_no(weixin1
                                    .optString("transaction_id"));
                            chargeInfo1.setCoupon_fee(weixin1
                                    .optString("COUPON_FEE"));

                        }

                        JSONObject bankCharge1 = chargesObject1
                                .optJSONObject("bankCharge");
                        if (bankCharge1 != null) {
                            // As in the object branch, a bankCharge order number replaces any
                            // earlier Trade_no.
                            chargeInfo1.setTrade_no(bankCharge1
                                    .optString("bankOrderNo"));
                        }

                        chargeInfo1.setMerchantPara(chargesObject1.optString("MERCHANTPARA"));
                        chargeList.add(chargeInfo1);

                    }
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return chargeList;
    }

    public static CancelTradeAlipay getCancelTradeAlipayResponse(
            String response) {
        // Requires REFUND_RESP and its RESULT.CODE, which is read with getString, so a missing
        // CODE returns null. On "SUCCESS" the "ali" block is also required. Its result_code is
        // copied without being checked, so the caller must inspect it to learn the outcome of the
        // cancel itself.
        CancelTradeAlipay cancelTradeAlipay = null;
        try {
            JSONObject serviceResultObject = new JSONObject(response)
                    .getJSONObject("REFUND_RESP");

            String return_code = serviceResultObject.optJSONObject("RESULT")
                    .getString("CODE");

            if (!TextUtils.isEmpty(return_code)
                    && "SUCCESS".equals(return_code)) {
                JSONObject alipaytObject = serviceResultObject
                        .getJSONObject("ali");

                String result_code = alipaytObject.optString("result_code");

                String out_trade_no = alipaytObject.optString("out_trade_no");

                // retry_flag and trade_no default to "", while result_code and out_trade_no use
                // optString's own "" fallback.
                String retry_flag = alipaytObject.optString("retry_flag", "");
                String trade_no = alipaytObject.optString("trade_no", "");

                CancelTradeAlipayResponse cancelTradeResponse = new CancelTradeAlipayResponse();
                cancelTradeResponse.setResult_code(result_code);
                cancelTradeResponse.setOut_trade_no(out_trade_no);
                cancelTradeResponse.setRetry_flag(retry_flag);
                cancelTradeResponse.setTrade_no(trade_no);
                cancelTradeAlipay = new CancelTradeAlipay();
                // is_success receives the CODE string, which on this path is always "SUCCESS".
                cancelTradeAlipay.setIs_success(return_code);
                cancelTradeAlipay.setCancelTradeResponse(cancelTradeResponse);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cancelTradeAlipay;
    }

    public static CancelTradeWeiXinResponse getCancelTradeWeiXinResponse(
            String response) {
        // Requires REFUND_RESP and its "weixin" block before the status is read, so a reply
        // without "weixin" returns null even when RESULT.CODE reports a failure. A result is built
        // only when RESULT.CODE and weixin.result_code both equal "SUCCESS".
        CancelTradeWeiXinResponse cancelTradeWeiXinResponse = null;
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject serviceResultObject = jsonObject
                    .getJSONObject("REFUND_RESP");
            JSONObject weixinRespObject = serviceResultObject
                    .getJSONObject("weixin");
            JSONObject resultObject = serviceResultObject.optJSONObject("RESULT");
            // The success test uses the envelope's RESULT.CODE, not the return_code inside the
            // weixin block.
            String return_code = resultObject.optString("CODE");
            if (!TextUtils.isEmpty(return_code)
                    && "SUCCESS".equals(return_code)) {
                String result_code = weixinRespObject.optString("result_code");
                if (!TextUtils.isEmpty(result_code)
                        && "SUCCESS".equals(result_code)) {
                    String appid = weixinRespObject.optString("appid");
                    String coupon_refund_fee = weixinRespObject
                            .optString("coupon_refund_fee");
                    String mch_id = weixinRespObject.optString("mch_id");
                    String nonce_str = weixinRespObject.optString("nonce_str");
                    String out_refund_no = weixinRespObject
                            .optString("out_refund_no");
                    String out_trade_no = weixinRespObject
                            .optString("out_trade_no");
                    String refund_channel = weixinRespObject
                            .optString("refund_channel");
                    String refund_fee = weixinRespObject.optString("refund_fee");

                    String refund_id = weixinRespObject.optString("refund_id");

                    String return_msg = weixinRespObject.optString("return_msg");
                    String sign = weixinRespObject.optString("sign");
                    String transaction_id = weixinRespObject
                            .optString("transaction_id");
                    cancelTradeWeiXinResponse = new CancelTradeWeiXinResponse();

                    cancelTradeWeiXinResponse.setAppid(appid);
                    cancelTradeWeiXinResponse.setCoupon_refund_fee(coupon_refund_fee);
                    cancelTradeWeiXinResponse.setMch_id(mch_id);
                    cancelTradeWeiXinResponse.setNonce_str(nonce_str);
                    cancelTradeWeiXinResponse.setOut_refund_no(out_refund_no);
                    cancelTradeWeiXinResponse.setOut_trade_no(out_trade_no);
                    cancelTradeWeiXinResponse.setRefund_channel(refund_channel);
                    cancelTradeWeiXinResponse.setRefund_fee(refund_fee);
                    cancelTradeWeiXinResponse.setRefund_id(refund_id);
                    cancelTradeWeiXinResponse.setResult_code(result_code);
                    // return_code stored here is the envelope's CODE ("SUCCESS" on this path), not
                    // a value read from the weixin block.
                    cancelTradeWeiXinResponse.setReturn_code(return_code);
                    cancelTradeWeiXinResponse.setReturn_msg(return_msg);
                    cancelTradeWeiXinResponse.setSign(sign);
                    cancelTradeWeiXinResponse.setTransaction_id(transaction_id);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cancelTradeWeiXinResponse;
    }

    public static CancelTradeBankResponse getCancelTradeBankResponse(
            String response) {
        // Requires ServiceResult.abcCharge and builds a result only when its status equals
        // "SUCCESS"; otherwise, or on any missing envelope, it returns null.
        CancelTradeBankResponse cancelTradeBankResponse = null;
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject serviceResultObject = jsonObject
                    .getJSONObject("ServiceResult");
            JSONObject bankRespObject = serviceResultObject.getJSONObject("abcCharge");
            String return_code = bankRespObject.optString("status");
            if (!TextUtils.isEmpty(return_code)
                    && "SUCCESS".equals(return_code)) {

                String orderNo = bankRespObject.optString("orderNo");
                // optDouble yields NaN when amount is missing or not numeric, and that NaN is
                // boxed into the Double. A string such as "12.50" is parsed to 12.5.
                Double amount = bankRespObject.optDouble("amount");

                String batchNo = bankRespObject.optString("batchNo");
                String voucherNo = bankRespObject.optString("voucherNo");
                String hostDate = bankRespObject.optString("hostDate");
                String hostTime = bankRespObject.optString("hostTime");
                String merchantRemarks = bankRespObject.optString("merchantRemarks");
                String payType = bankRespObject.optString("payType");
                String notifyType = bankRespObject.optString("notifyType");
                String iRspRef = bankRespObject.optString("iRspRef");
                String refundOrderNo = bankRespObject.optString("refundOrderNo");
                // status is read again only to copy it; on this path it always equals "SUCCESS".
                String status = bankRespObject.optString("status");

                cancelTradeBankResponse = new CancelTradeBankResponse();

                cancelTradeBankResponse.setAmount(amount);
                cancelTradeBankResponse.setBatchNo(batchNo);
                cancelTradeBankResponse.setHostDate(hostDate);
                cancelTradeBankResponse.setHostTime(hostTime);
                cancelTradeBankResponse.setiRspRef(iRspRef);
                cancelTradeBankResponse.setMerchantRemarks(merchantRemarks);
                cancelTradeBankResponse.setNotifyType(notifyType);
                cancelTradeBankResponse.setOrderNo(orderNo);
                cancelTradeBankResponse.setPayType(payType);
                cancelTradeBankResponse.setRefundOrderNo(refundOrderNo);
                cancelTradeBankResponse.setStatus(status);
                cancelTradeBankResponse.setVoucherNo(voucherNo);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cancelTradeBankResponse;
    }

    /**
     * Requires ServiceResult.alipay with is_success exactly "T", and then sign, sign_type and
     * response.alipay. Any missing required key returns null. Unlike the prepaid parser,
     * result_code is not checked: the detail error code and description are copied so the caller
     * can report a refused refund.
     */
    public static RefundAlipay getRefundResponse(String response) {
        RefundAlipay refundAlipay = null;
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject serviceResultObject = jsonObject
                    .getJSONObject("ServiceResult");
            JSONObject alipaytObject = serviceResultObject
                    .getJSONObject("alipay");
            String is_success = alipaytObject.getString("is_success");

            // is_success is compared directly, so a missing value has already thrown in getString
            // above and never reaches this test.
            if ("T".equals(is_success)) {

                String sign = alipaytObject.getString("sign");
                String sign_type = alipaytObject.getString("sign_type");
                JSONObject responseObject = alipaytObject
                        .getJSONObject("response");

                JSONObject alipayChildObject = responseObject
                        .getJSONObject("alipay");

                String result_code = alipayChildObject.optString("result_code");

                String out_trade_no = alipayChildObject
                        .optString("out_trade_no");

                // The detail error fields are "" on a successful refund, or whenever the server
                // omits them.
                String detail_error_code = alipayChildObject
                        .optString("detail_error_code");
                String detail_error_des = alipayChildObject
                        .optString("detail_error_des");

                RefundResponse refundResponse = new RefundResponse();
                refundResponse.setResult_code(result_code);
                refundResponse.setOut_trade_no(out_trade_no);
                refundResponse.setDetail_error_code(detail_error_code);
                refundResponse.setDetail_error_des(detail_error_des);
                refundAlipay = new RefundAlipay();
                refundAlipay.setSign(sign);
                refundAlipay.setSign_type(sign_type);
                refundAlipay.setRefundResponse(refundResponse);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return refundAlipay;
    }

    /**
     * Reads per-day charge totals from ServiceResult.charges, which may hold one object or an
     * array. Every entry needs amount, dtStr, num and CHANNEL_TYPE through getString, which turns
     * numbers into text, so a count of 3 becomes "3". If one is missing, the single-object case
     * returns an empty list, and the array case keeps the entries before the failing one.
     */
    public static List<StatisticalChargeInfo> getStatisticalChargeResponse(
            String data) {
        List<StatisticalChargeInfo> chargesList = new ArrayList<StatisticalChargeInfo>();

        try {
            JSONObject serviceResultObject = new JSONObject(data)
                    .getJSONObject("ServiceResult");

            switch (objectOrArray(serviceResultObject, "charges")) {
                case TYPE_JSONOBJECT:
                    JSONObject chargesObject = serviceResultObject
                            .getJSONObject("charges");
                    String amount = chargesObject.getString("amount");
                    String dtStr = chargesObject.getString("dtStr");
                    String num = chargesObject.getString("num");
                    // The payment term is read from CHANNEL_TYPE, the same key the charge parsers
                    // use for PAYMENT_TERM.
                    String paymentTerm = chargesObject.getString("CHANNEL_TYPE");

                    StatisticalChargeInfo charge = new StatisticalChargeInfo();
                    charge.setAmount(amount);
                    charge.setDtStr(dtStr);
                    charge.setNum(num);
                    charge.setPaymentTerm(paymentTerm);

                    // The entry is added only after all four reads succeed, so a failure never
                    // adds a half-filled entry.
                    chargesList.add(charge);
                    break;
                case TYPE_JSONARRAY:
                    JSONArray chargesArray = serviceResultObject
                            .getJSONArray("charges");

                    // Entries keep the server's order; none are sorted or merged here.
                    for (int i = 0; i < chargesArray.length(); i++) {
                        JSONObject chargeObject = chargesArray.getJSONObject(i);
                        StatisticalChargeInfo charges = new StatisticalChargeInfo();
                        charges.setAmount(chargeObject.getString("amount"));
                        charges.setDtStr(chargeObject.getString("dtStr"));
                        charges.setNum(chargeObject.getString("num"));
                        charges.setPaymentTerm(chargeObject
                                .getString("CHANNEL_TYPE"));
                        chargesList.add(charges);
                    }
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // An empty list, never null, is returned for a missing charges key, an empty array or
        // invalid JSON.
        return chargesList;

    }
}
