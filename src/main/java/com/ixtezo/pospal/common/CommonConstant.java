package com.ixtezo.pospal.common;

import java.math.BigDecimal;

/**
 * Shared constants. The scan and code mode values run in opposite order: SCAN_PAY is "1" but
 * CODE_PAY is "2". UNIT scales amounts by 100, e.g. 12.34 becomes 1234. The socket timeouts are in
 * milliseconds: 100 s for connecting, 50 s for reading. MAX_RETRIES of 0 means a request is sent
 * once.
 */
public class CommonConstant {
	/**
	 * Log tag
	 */
	public static final String TAG = "ixtezo";
	
	/**
	 * scan pay
	 */
	public static final String SCAN_PAY = "1";
	
	/**
	 * scan verify
	 */
	public static final String SCAN_VERIFY = "2";
	
	/**
	 * 终端类型
	 */
	public static final int TE_TYPE_LIANDI = 5;

	/**
	 * code pay
	 */
	public static final String CODE_PAY = "2";
	
	/**
	 * code verify
	 */
	public static final String CODE_VERIFY = "1";
	
	/**
	 * bluetooth print close
	 */
	public static final String BLUETOOTH_PRINT_CLOSE = "1";
	
	/**
	 * bluetooth print open
	 */
	public static final String BLUETOOTH_PRINT_OPEN = "2";
	
	/**
	 * Amount conversion unit
	 */
	public static final BigDecimal UNIT = new BigDecimal(100);
	
	/**
	 * defaultPage select parameter
	 */
	public static final int pageNum = 1;
	/**
	 * Five records per page, with page numbers starting at 1.
	 */
	public static final int pageSize = 5;
	
	public static final int MAX_PRINTER_CNT = 3;
	
	
	/**
	 * The payment of precreate
	 */
	public static final int WAIT_PAY = 0;

	/**
	 * paied
	 */
	public static final int PAIED = 1;

	/**
	 * canceled
	 */
	public static final int CANCELED = 2;

	/**
	 * Application refund
	 */
	public static final int APPLY_REFUND = 3;
	
	/**
	 * Service provider to customer payment failure
	 */
	public static final int PAY_FAILED = 4;
	
	/**
	 * Payment to the customer has already been refunded
	 */
	public static final int REFOUNDED = 5;
	
	/**
	 * trade closed
	 */
	public static final int TRADE_CLOSED = 6;
	
	/**
	 * cancel refound
	 */
	public static final int CANCELED_REFUND = 7;

	/**
	 * 未知渠道
	 */
	public final static int CHANNEL_TYPE_UNKNOW = 0;
	
	/**
	 * 支付宝扫码
	 */
	public final static int CHANNEL_TYPE_ALI = 1;
	
	/**
	 * 微信扫码
	 */
	public final static int CHANNEL_TYPE_WEIXIN = 2;
	
	/**
	 * 招行扫码
	 */
	public final static int CHANNEL_TYPE_CMB = 3;
	
	/**
	 * 工行扫码
	 */
	public final static int CHANNEL_TYPE_ICBC = 4;
	
	/**
	 * 建行扫码
	 */
	public final static int CHANNEL_TYPE_CCB = 5;
	
	/**
	 * 交行扫码
	 */
	public final static int CHANNEL_TYPE_BCM = 6;
	
	/**
	 * 光大扫码
	 */
	public final static int CHANNEL_TYPE_CEB = 7;
	
	/**
	 * 华夏扫码
	 */
	public final static int CHANNEL_TYPE_HXB = 8;
	
	/**
	 * 农行扫码
	 */
	public final static int CHANNEL_TYPE_ABC = 9;
	
	/**
	 * 浦发扫码
	 */
	public final static int CHANNEL_TYPE_SPDB = 10;
	
	/**
	 * 民生扫码
	 */
	public final static int CHANNEL_TYPE_CMBC = 11;
	
	/**
	 * 兴业扫码
	 */
	public final static int CHANNEL_TYPE_CIB = 12;
	
	/**
	 * 中行扫码
	 */
	public final static int CHANNEL_TYPE_BOC = 13;
	
	/**
	 * States of a paged list: failed, no more data, more available, or loading in progress.
	 */
	public static enum LoadType {
		/**
		 * 失败
		 **/
		fail,
		/**
		 * 没有更多数据
		 **/
		noData,
		/**
		 * 可以加载更多
		 **/
		more,
		/**
		 * 正在加载
		 **/
		loading
	}
	
	/**
	 * 连接等超时
	 */
	public static final int CUD_SOCKET_TIMEOUT = 100*1000;
	
	/**
	 * 获取数据等超时
	 */
	public static final int R_SOCKET_TIMEOUT = 50*1000;
	
	/**
	 * 尝试次数
	 */
	public static final int MAX_RETRIES = 0;
	
}
