/*
 * Keeps one process-wide helper that hands network response text to a caller's Handler, plus
 * connectivity checks. getInstance stores the handler and context in static fields, replacing each
 * only when a non-null value is passed, and creates the single instance on the first call.
 * sendResult posts to whichever handler was stored last, and the private ping methods run the
 * system ping command and log its output.
 */
package com.ixtezo.pospal.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.ixtezo.pospal.util.CommandUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * @desc 网络访问代理类
 * 
 */
public class NetWorkHelper {
	
	private static Handler mainHandler = null;
	private static Context mContext = null;
	private static NetWorkHelper instance = null;

	public static int HTTP_POST = 1;
	public static int HTTP_GET = 2;
	public static int HTTPS_POST = 3;
	public static int HTTPS_GET = 4;
	public static int HTTP_POSTFILE = 5;
	
	

	private HandlerThread handlerThread = null;

	public static NetWorkHelper getInstance(Handler handler,
			Context context) {
		if (handler != null)
			mainHandler = handler;
		if (context != null)
			mContext = context;
		if (instance == null)
			instance = new NetWorkHelper();
		return instance;
	}

	/**
	 * 把应答体交给保存的Handler：消息what，Bundle键"NetWorkHelperResult"
	 */
	public void sendResult(int what, String result) {
		// mainHandler must already hold a handler from getInstance, or obtainMessage throws
		// NullPointerException; the message is handled on that handler's thread.
		Message msg = mainHandler.obtainMessage(what);
		Bundle data = new Bundle();
		data.putString("NetWorkHelperResult", result);
		msg.setData(data);
		mainHandler.sendMessage(msg);
	}
	
	/***
	 * Needs the permission android.permission.ACCESS_NETWORK_STATE.
	 * 
	 * @return true: if network is available; otherwise shows a toast and
	 *         returns false.
	 */
	public static boolean isNetworkConnected(Context context) {
		//if initialize not correct.
		if(context == null) return false;
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, and the null check
		// turns that into false.
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
			return true;
		}
		
		// Toast.makeText needs a thread with a Looper, so this check must run on the main thread
		// or another looper thread.
		Toast.makeText(context, "当前网络不可用，请检查网络配置。", Toast.LENGTH_LONG)
				.show();
		return false;
	}
	
	private static boolean logPing() {

           String ip = "www.qq.com";
           // -c 3 sends three echo requests and -w 100 ends ping after at most 100 seconds; the
           // method logs each output line and returns true whatever the outcome.
           List<String> res = CommandUtil.execute("ping -c 3 -w 100 " + ip);
           for(String string : res) {
                  Log.d(CommonConstant.TAG, string);
           }
           return true;
    }

	private static boolean ping() {
           String result = null;
           try {
                  String ip = "203.0.113.75";// ping 的地址，可以换成任何一种可靠的外网
                  Process p = Runtime.getRuntime().exec("ping -c 3 -w 100 " + ip);// ping网址3次
                  // 读取ping的内容，可不加。
                  InputStream input = p.getInputStream();
                  BufferedReader in = new BufferedReader(new InputStreamReader(input));
                  StringBuffer stringBuffer = new StringBuffer();
                  String content = "";
                  // The output is read to the end before waitFor, since a child process can block
                  // on a full output pipe that nobody drains.
                  while ((content = in.readLine()) != null) {
                         stringBuffer.append(content);
                  }
                  Log.d(CommonConstant.TAG, "result content : " + stringBuffer.toString());
                  // PING的状态
                  int status = p.waitFor();
                  // Exit status 0 means at least one reply came back; result only feeds the log in
                  // finally, which runs on this early return too.
                  if (status == 0) {
                         result = "successful~";
                         return true;
                  } else {
                         result = "failed~ cannot reach the IP address";
                  }
           } catch (IOException e) {
                  result = "failed~ IOException";
           } catch (InterruptedException e) {
                  result = "failed~ InterruptedException";
           } finally {
                  Log.d(CommonConstant.TAG, "result = " + result);
           }
           return false;
    }
	
}
