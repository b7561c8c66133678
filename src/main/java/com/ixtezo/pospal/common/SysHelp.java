/*
 * Static helpers for an Android app. They measure the screen and convert between dp and pixels,
 * and they turn a string amount in hundredths into a two-decimal string. They also throttle
 * repeated taps, and map payment-channel, fund-channel and status codes to display labels or back
 * to channel type constants. The methods are independent except that getDisplayDip reuses px2dip,
 * and isFastDoubleClick keeps one static timestamp shared by every caller in the process.
 */
package com.ixtezo.pospal.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;

import java.math.BigDecimal;

public class SysHelp {
	/**
	 * Starts at 0, so the first call sees a very large gap and is never treated as a fast click.
	 */
	private static long lastClickTime;
	
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static Point getDisplaySize(final Display display) {
          final Point point = new Point();
          try {
              display.getSize(point);
          } catch (java.lang.NoSuchMethodError ignore) { // Older device
              point.x = display.getWidth();
              point.y = display.getHeight();
          }
          return point;
    }
	
    // Walks the message in 2000-character chunks; nothing is written out.
    public static void printAll( String msg) {

		int p = 2000, l = msg.length(), i = 0;
	
		// For a 4500-character message the loop runs i = 0, 1, 2, giving ranges 0–2000, 2000–4000
		// and 4000–4500 after clamping; a length that is an exact multiple of 2000 ends with an
		// empty range.
		for (i = 0; i <= l / p; i++) {	
			int start = i * p;
			int end = (i + 1) * p;
			end = end > msg.length() ? msg.length() : end;
		}
	
	}
    
    public static int dipToPixels(Activity activity, int dip) {
        Resources r = activity.getResources();
        // applyDimension multiplies by the display density, and the cast truncates rather than
        // rounds, so results can be one pixel lower than dip2px for the same input.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());
        return (int) px;
    }
    
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values, e.g. density 2.0 and 10.3 dp gives
        // 20.6 + 0.5 = 21.1, returned as 21.
        return (int) (dpValue * scale + 0.5f);
    }
    
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse, e.g. 1080 px at density 3.0 gives 360 + 0.5, returned as 360.
        return (int) (pxValue / scale + 0.5f);
    }
    
    public static int getDisplayDip(Activity activity) {
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        // Metrics are read from the window's default display, so the width follows the current
        // orientation and rotating the device changes the result.
        activity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        final int W = mDisplayMetrics.widthPixels;
        final int H = mDisplayMetrics.heightPixels;
        Log.d("ixtezo", "width: " + W + "; height: " + H + "; sw-dp: " + px2dip(activity, W) + "; hw-dp: " + px2dip(activity, H) );

		// Returns the screen width in dp; the height is only logged.
		return px2dip(activity, W);
    }
    
    public static String strToAMT(String strAMT){
    	// Null or empty input short-circuits to the literal zero amount without any parsing.
    	if ((strAMT == null) || ("".equals(strAMT))){
    		strAMT = "0.00";
    	} else {
    		// A non-numeric string makes the BigDecimal constructor throw NumberFormatException,
    		// which is not caught here.
    		BigDecimal AMT = new BigDecimal(strAMT);
    		BigDecimal AMT100 = new BigDecimal(100);

    		// Division by 100 always terminates, so divide without a scale cannot throw; "1234"
    		// gives 12.34, "5" gives 0.05, and "1234.5" gives 12.345, which HALF_UP rounds to
    		// 12.35.
    		AMT = AMT.divide(AMT100);
    		strAMT = AMT.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
    	}
    	return strAMT;
    }
    
	public static boolean isFastDoubleClick() {
	    long time = System.currentTimeMillis();   
	    long timeD = time - lastClickTime;
	    // Only a positive gap under 500 ms counts as fast; a click in the same millisecond, or
	    // after the clock moves backwards, is accepted and resets the timestamp.
	    if (0 < timeD && timeD < 500) {   
	        return true;   
	    }   
	    // The timestamp moves only on accepted clicks, so a burst of taps stays rejected until 500
	    // ms have passed since the last accepted one.
	    lastClickTime = time;   
	    return false;   
	}

	public static String toChannelNameByType(String payMethod) {
		// The default equals the label for code "1", so null and unlisted codes get that label.
		String mMethodName = "支付宝钱包";
		if ("1".equals(payMethod)) {
			mMethodName = "支付宝钱包";
		} else if ("2".equals(payMethod)) {
			mMethodName = "微信支付";
		} else if ("3".equals(payMethod)) {
			mMethodName = "招商银行";
		} else if ("4".equals(payMethod)) {
			mMethodName = "中国工商银行";
		} else if ("5".equals(payMethod)) {
			mMethodName = "中国建设银行";
		} else if ("6".equals(payMethod)) {
			mMethodName = "交通银行";
		} else if ("7".equals(payMethod)) {
			mMethodName = "中国光大银行";
		} else if ("8".equals(payMethod)) {
			mMethodName = "华夏银行";
		} else if ("9".equals(payMethod)) {
			mMethodName = "中国农业银行";
		} else if ("10".equals(payMethod)) {
			mMethodName = "浦发银行";
		} else if ("11".equals(payMethod)) {
			mMethodName = "中国民生银行";
		} else if ("12".equals(payMethod)) {
			mMethodName = "兴业银行";
		} else if ("13".equals(payMethod)) {
			mMethodName = "中国银行";
		} else if ("31".equals(payMethod)) {
			mMethodName = "QQ钱包";
		} else if ("0".equals(payMethod)) {
			mMethodName = "未知渠道";
		}
		return mMethodName;
	}
	
	public static int toTypeByChannelName(String payName){
		// Unmatched names, including null, fall back to the CHANNEL_TYPE_ALI constant.
		int mPayType = CommonConstant.CHANNEL_TYPE_ALI;
		if ("支付宝钱包".equals(payName)) {
			mPayType = CommonConstant.CHANNEL_TYPE_ALI;
		} else if ("微信支付".equals(payName)) {
			mPayType = CommonConstant.CHANNEL_TYPE_WEIXIN;
		} else if ("招商银行".equals(payName)) {
			mPayType = CommonConstant.CHANNEL_TYPE_CMB;
		} else if ("中国工商银行".equals(payName)) {
			mPayType = CommonConstant.CHANNEL_TYPE_ICBC;
		} else if ("中国建设银行".equals(payName)) {
			mPayType = CommonConstant.CHANNEL_TYPE_CCB;
		} else if ("交通银行".equals(payName)) {
			mPayType = CommonConstant.CHANNEL_TYPE_BCM;
		} else if ("中国光大银行".equals(payName)) {
			mPayType = CommonConstant.CHANNEL_TYPE_CEB;
		} else if ("华夏银行".equals(payName)) {
			mPayType = CommonConstant.CHANNEL_TYPE_HXB;
		} else if ("中国农业银行".equals(payName)) {
			mPayType = CommonConstant.CHANNEL_TYPE_ABC;
		} else if ("浦发银行".equals(payName)) {
			mPayType = CommonConstant.CHANNEL_TYPE_SPDB;
		} else if ("QQ钱包".equals(payName)) {
			// A literal 31 is returned here, matching the "31" code that toChannelNameByType
			// accepts.
			mPayType = 31;
		}
		return mPayType;
	}
	
	public static int toTypeBySelIndex(int selIndex){
		// Indices 0 to 9 follow the order of the constants below; any other index falls back to
		// CHANNEL_TYPE_ALI.
		int mPayType = CommonConstant.CHANNEL_TYPE_ALI;
		if (selIndex == 0) {
			mPayType = CommonConstant.CHANNEL_TYPE_ALI;
		} else if (selIndex == 1) {
			mPayType = CommonConstant.CHANNEL_TYPE_WEIXIN;
		} else if (selIndex == 2) {
			mPayType = CommonConstant.CHANNEL_TYPE_CMB;
		} else if (selIndex == 3) {
			mPayType = CommonConstant.CHANNEL_TYPE_ICBC;
		} else if (selIndex == 4) {
			mPayType = CommonConstant.CHANNEL_TYPE_CCB;
		} else if (selIndex == 5) {
			mPayType = CommonConstant.CHANNEL_TYPE_BCM;
		} else if (selIndex == 6) {
			mPayType = CommonConstant.CHANNEL_TYPE_CEB;
		} else if (selIndex == 7) {
			mPayType = CommonConstant.CHANNEL_TYPE_HXB;
		} else if (selIndex == 8) {
			mPayType = CommonConstant.CHANNEL_TYPE_ABC;
		} else if (selIndex == 9) {
			mPayType = CommonConstant.CHANNEL_TYPE_SPDB;
		}
		return mPayType;
	}
	
	/**
	 * Starts the given activity class without finishing the current one, unlike
	 * BaseFragment.checkLogin.
	 */
	public static void redirectToLogin(Activity activity, Class<?> mClass)	{
		Intent intent=new Intent();
		intent.setClass(activity, mClass);
		activity.startActivity(intent);		
	}
	
	public static String getFundChannel(String fundChannel)	{
		
		// Unmatched codes, including null, return an empty string; "103" and "9001" return the
		// same label.
		if("00".equals(fundChannel))
			return "支付宝红包";
		else if("10".equals(fundChannel))
			return "支付宝余额";
		else if("60".equals(fundChannel))
			return "支付宝预存卡";
		else if("30".equals(fundChannel))
			return "支付宝集分宝";
		else if("32".equals(fundChannel))
			return "天猫宝";
		else if("70".equals(fundChannel))
			return "支付宝信用支付";
		else if("40".equals(fundChannel))
			return "折扣券/支付宝优惠";
		else if("80".equals(fundChannel))
			return "预付卡";
		else if("90".equals(fundChannel))
			return "信用支付（消费信贷）";
		else if("11".equals(fundChannel))
			return "微信支付";
		else if("41".equals(fundChannel))
			return "微信现金券支付";
		else if("100".equals(fundChannel))
			return "支付宝理财专户";
		else if("101".equals(fundChannel))
			return "商户店铺卡";
		else if("102".equals(fundChannel))
			return "商户优惠券";
		else if("103".equals(fundChannel))
			return "银行卡";
		else if("104".equals(fundChannel))
			return "商户红包";
		else if("9001".equals(fundChannel))
			return "银行卡";
		else if("9002".equals(fundChannel))
			return "随机减";
		else if("9003".equals(fundChannel))
			return "免单";
		else if("9004".equals(fundChannel))
			return "满立减";
		else if("9005".equals(fundChannel))
			return "单品优惠";
		else if("42".equals(fundChannel))
			return "QQ钱包优惠";
		else if("12".equals(fundChannel))
			return "QQ钱包支付";
		else if("13".equals(fundChannel))
			return "百度钱包支付";
		else if("43".equals(fundChannel))
			return "百度钱包优惠";		
		else if("14".equals(fundChannel))
			return "翼支付";	
		else if("44".equals(fundChannel))
			return "翼支付优惠";					
		
		else 
			return"";
		
	}

	
	public static String getPayStatus(String status){
		//11 - 退款成功；12 - 退款失败；13——退款取消
		String st = "未知";
		
		// Null and unlisted codes, such as "7" to "9", keep the default unknown label.
		if ("1".equals(status))
			st = "已付款";
		else if ("2".equals(status))
			st = "已撤单";
		else if ("3".equals(status))
			st = "申请撤单";
		else if ("4".equals(status))
			st = "部分退款";
		else if ("5".equals(status))
			st = "已退款";
		else if ("6".equals(status))
			st = "交易关闭";
		else if ("10".equals(status))
			st = "待退款";
		else if ("11".equals(status))
			st = "退款成功";
		else if ("12".equals(status))
			st = "退款失败";
		else if ("13".equals(status))
			st = "退款取消";
		else if ("0".equals(status))
			st = "待付款";
		
		return st;		
	}

}
