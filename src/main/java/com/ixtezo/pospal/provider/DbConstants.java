/*
 * Central names for the local SQLite store: the database file, its schema version, a content URI
 * and, for each table, the column names, default sort order and CREATE TABLE statement that
 * DbHelper runs. Because column names live here, DbHelper's ContentValues writes and by-name
 * cursor reads stay in step with the schema.
 */
package com.ixtezo.pospal.provider;

import android.net.Uri;

public class DbConstants {
	// 数据库常量配置
	public static final String PROVIDER_NAME = "com.ixtezo.pospal.provider";
	public static final String DB_NAME = "ixtezo.db";
	/**
	 * DbHelper.onUpgrade runs when this number rises above the stored version and drops both
	 * tables, so raising it, for example from 3 to 4, deletes every stored user and pay channel
	 * row.
	 */
	public static final int DB_VERSION = 3;
	/**
	 * The authority in this string repeats PROVIDER_NAME as literal text, so the two must be
	 * changed together.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.ixtezo.pospal.provider/user");

	public class Users {
		public static final String ID = "_id";
		public static final String USER_ID = "user_id";
		public static final String AMOUNT_LIMIT = "amount_limit";
		public static final String APP_VER = "app_ver";
		public static final String BUSI_ID = "busi_id";
		public static final String BUSI_NAME = "busi_name";
		public static final String BUSI_TYPE = "busi_type";
		public static final String CHARGE_MODE = "charge_mode";
		public static final String CODE = "code";
		public static final String IMEI = "imei";
		public static final String KEY = "key";
		public static final String LOGIN_NAME = "login_name";
		public static final String LOGIN_PWD = "login_pwd";
		public static final String LOGIN_TIME = "login_time";
		public static final String OP_NAME = "op_name";
		public static final String REFUND_AT_SCENE = "refund_at_scene";
		public static final String TE_TYPE = "te_type";
		public static final String TIME_LIMIT = "time_limit";
		public static final String USER_STATE = "user_state";
		public static final String USER_TYPE = "user_type";
		public static final String PAY_WAY = "pay_way";
		public static final String VERIFY_WAY = "verify_way";
		public static final String VERIFY_KEY = "verify_key";
		public static final String BLUETOOTH_PRINT = "bluetooth_print";
		public static final String initiative = "initiative";
		public static final String PROFIT = "profit";

		/**
		 * _id is the row key, and DbHelper fills it with the user id, so this order follows user
		 * ids.
		 */
		public static final String DEFAULT_SORT_ORDER = ID + " ASC";
		public static final String TABLE_NAME = "user";
		/**
		 * IF NOT EXISTS lets the statement run again without error once the table exists; _id
		 * INTEGER PRIMARY KEY is SQLite's rowid alias, so it must be unique for each row.
		 */
		public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_NAME + "(" + ID + " INTEGER PRIMARY KEY , " + USER_ID
				+ " INTEGER, " + LOGIN_NAME + " TEXT, " + LOGIN_PWD + " TEXT, "
				+ OP_NAME + " TEXT, " + LOGIN_TIME + " TEXT, " + "" + IMEI
				+ " TEXT, " + "" + TE_TYPE + " INTEGER, " + APP_VER
				+ " INTEGER, " + USER_TYPE + " INTEGER, " + USER_STATE
				+ " INTEGER, " + CODE + " TEXT, " + BUSI_NAME + " TEXT, "
				+ BUSI_TYPE + " TEXT, "

				+ CHARGE_MODE + " TEXT, " + AMOUNT_LIMIT + " INTEGER, "
				+ "" + REFUND_AT_SCENE + " INTEGER, " + TIME_LIMIT
				+ " INTEGER, " + KEY + " TEXT, " + VERIFY_KEY + " TEXT, " + ""
				+ PAY_WAY + " TEXT, " + BLUETOOTH_PRINT + " TEXT, " + VERIFY_WAY + " TEXT "

				+ ")";
	}

	public class PayChannels {
		public static final String ID = "_id";
		public static final String BUSI_ID = "busi_id";
		public static final String PAY_CHANNEL_ID = "pay_channel_id";
		public static final String PAYMENT_NAME = "payment_name";
		public static final String PAYMENT_TYPE = "payment_type";
		public static final String SORT_NO = "sort_no";
		public static final String RES_ID = "res_id";

		public static final String DEFAULT_SORT_ORDER = SORT_NO + " ASC";
		public static final String TABLE_NAME = "pay_channel";
		/**
		 * busi_id, pay_channel_id and sort_no have INTEGER affinity even though PayChannel holds
		 * them as strings; SQLite stores numeric text such as "7" as the integer 7.
		 */
		public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_NAME + "(" + ID + " INTEGER PRIMARY KEY , " + BUSI_ID
				+ " INTEGER, " + PAYMENT_NAME + " TEXT, " + PAYMENT_TYPE
				+ " TEXT, " + PAY_CHANNEL_ID + " INTEGER, " + SORT_NO
				+ " INTEGER, " + RES_ID + " INTEGER " + ")";
	}
}
