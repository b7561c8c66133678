/*
 * Owns the app's SQLite file. SQLiteOpenHelper calls onCreate to build the user and pay_channel
 * tables from the DbConstants statements, and calls onUpgrade to drop and rebuild them when
 * DB_VERSION changes. The remaining methods copy User and PayChannel objects field by field into
 * ContentValues for writes and back out of cursors, looking up columns by name. The user table's
 * _id is filled with the user id, so getUser(int), updateUser and deleteUser all key on that
 * value. Methods that add or delete rows close the database afterwards, and the next call reopens
 * it through the helper.
 */
package com.ixtezo.pospal.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixtezo.pospal.model.PayChannel;
import com.ixtezo.pospal.model.User;

import java.util.ArrayList;
import java.util.List;

public class DbHelper extends SQLiteOpenHelper {

	/**
	 * Only records the file name and version; SQLiteOpenHelper opens the file, and runs onCreate
	 * or onUpgrade, on the first getReadableDatabase or getWritableDatabase call.
	 */
	public DbHelper(Context context) {
		super(context, DbConstants.DB_NAME, null, DbConstants.DB_VERSION);
	}

	/**
	 * Runs once, when the database file has no schema yet; both statements use IF NOT EXISTS,
	 * which also lets onUpgrade call this method after dropping the tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		if (db.isReadOnly()) {
			db = getWritableDatabase();
		}
		// 创建表
		db.execSQL(DbConstants.Users.CREATE_SQL);
		db.execSQL(DbConstants.PayChannels.CREATE_SQL);
	}

	/**
	 * The old and new version numbers are not consulted: any upgrade drops both tables with all
	 * their rows, so a stored login and channel list do not survive a DB_VERSION increase.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 升级之前先删除原有的表，然后重建
		db.execSQL("DROP TABLE IF EXISTS " + DbConstants.Users.TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS "
				+ DbConstants.PayChannels.TABLE_NAME);
		// Must come after the drops so that the tables exist again before the helper hands the
		// database to callers.
		this.onCreate(db);
	}

	/**
	 * 
	 * 登录用户处理函数
	 * 
	 */
	public void addUser(User user) {
		// Always inserts a new row and never replaces one; insert reports a clash on _id by
		// returning -1 rather than throwing, so the method returns normally either way.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		// The user id also becomes the row key that getUser(int), updateUser and deleteUser look
		// up; a user id of 1001 gives the row _id 1001 and user_id 1001.
		values.put(DbConstants.Users.ID, user.getUserId());
		values.put(DbConstants.Users.AMOUNT_LIMIT, user.getAmountLimit());
		values.put(DbConstants.Users.APP_VER, user.getAppVer());
		values.put(DbConstants.Users.BUSI_NAME, user.getBusiName());
		values.put(DbConstants.Users.BUSI_TYPE, user.getBusiType());
		values.put(DbConstants.Users.CHARGE_MODE, user.getChargeMode());
		values.put(DbConstants.Users.CODE, user.getCode());
		values.put(DbConstants.Users.IMEI, user.getImei());
		values.put(DbConstants.Users.KEY, user.getKey());
		values.put(DbConstants.Users.LOGIN_NAME, user.getLoginName());
		values.put(DbConstants.Users.LOGIN_PWD, user.getLoginPwd());
		values.put(DbConstants.Users.LOGIN_TIME, user.getLoginTime());
		values.put(DbConstants.Users.OP_NAME, user.getOpName());
		values.put(DbConstants.Users.REFUND_AT_SCENE, user.getRefundAtScene());
		values.put(DbConstants.Users.TE_TYPE, user.getTeType());
		values.put(DbConstants.Users.TIME_LIMIT, user.getTimeLimit());
		values.put(DbConstants.Users.USER_ID, user.getUserId());
		values.put(DbConstants.Users.USER_STATE, user.getUserState());
		values.put(DbConstants.Users.USER_TYPE, user.getUserType());
		values.put(DbConstants.Users.PAY_WAY, user.getPayWay());
		values.put(DbConstants.Users.VERIFY_WAY, user.getVerifyWay());

		// The Bluetooth print setting and verify key go into TEXT columns and are read back with
		// getString.
		values.put(DbConstants.Users.BLUETOOTH_PRINT, user.getBluetooth());
		values.put(DbConstants.Users.VERIFY_KEY, user.getVerifyKey());

		// Inserting Row
		db.insert(DbConstants.Users.TABLE_NAME, null, values);
		// Closing here makes the helper open a new connection on its next get*Database call.
		db.close();
	}

	/**
	 * Takes whatever row the unordered query yields first; when several rows exist, SQLite decides
	 * which one that is.
	 */
	public User getUser() {
		SQLiteDatabase db = this.getReadableDatabase();

		// Values are read back with getColumnIndex by name, so the order of names in this
		// projection does not matter.
		Cursor cursor = db.query(DbConstants.Users.TABLE_NAME, new String[] {
				DbConstants.Users.ID, DbConstants.Users.USER_ID,
				DbConstants.Users.AMOUNT_LIMIT, DbConstants.Users.APP_VER,
				DbConstants.Users.BUSI_NAME, DbConstants.Users.BUSI_TYPE,
				DbConstants.Users.CHARGE_MODE,
				DbConstants.Users.CODE, DbConstants.Users.CODE,
				DbConstants.Users.IMEI, DbConstants.Users.KEY,
				DbConstants.Users.LOGIN_NAME, DbConstants.Users.LOGIN_PWD,
				DbConstants.Users.LOGIN_TIME, DbConstants.Users.OP_NAME,
				DbConstants.Users.REFUND_AT_SCENE, DbConstants.Users.TE_TYPE,
				DbConstants.Users.TIME_LIMIT, DbConstants.Users.USER_STATE,
				DbConstants.Users.USER_TYPE, DbConstants.Users.PAY_WAY,
				DbConstants.Users.VERIFY_WAY,
				DbConstants.Users.BLUETOOTH_PRINT, DbConstants.Users.VERIFY_KEY },
				null, null, null, null, null, null);

		// An empty table gives null, which callers take as "not logged in".
		if (cursor == null || !cursor.moveToFirst()) {
			if (cursor != null)
				cursor.close();
			return null;
		}
		User user = new User();
		user.setUserId(cursor.getInt(cursor
				.getColumnIndex(DbConstants.Users.USER_ID)));
		// _id holds the user id written by addUser, so getId and getUserId normally agree.
		user.setId(cursor
				.getInt(cursor.getColumnIndex(DbConstants.Users.ID)));
		user.setAmountLimit(cursor.getInt(cursor
				.getColumnIndex(DbConstants.Users.AMOUNT_LIMIT)));
		user.setAppVer(cursor.getInt(cursor
				.getColumnIndex(DbConstants.Users.APP_VER)));
		user.setBusiName(cursor.getString(cursor
				.getColumnIndex(DbConstants.Users.BUSI_NAME)));
		// busi_type and charge_mode are TEXT columns read with getInt; SQLite converts numeric
		// text such as "3" to 3 and non-numeric text to 0.
		user.setBusiType(cursor.getInt(cursor
				.getColumnIndex(DbConstants.Users.BUSI_TYPE)));
		user.setChargeMode(cursor.getInt(cursor
				.getColumnIndex(DbConstants.Users.CHARGE_MODE)));
		user.setCode(cursor.getString(cursor
				.getColumnIndex(DbConstants.Users.CODE)));
		user.setImei(cursor.getString(cursor
				.getColumnIndex(DbConstants.Users.IMEI)));
		user.setKey(cursor.getString(cursor
				.getColumnIndex(DbConstants.Users.KEY)));

		user.setLoginName(cursor.getString(cursor
				.getColumnIndex(DbConstants.Users.LOGIN_NAME)));
		user.setLoginPwd(cursor.getString(cursor
				.getColumnIndex(DbConstants.Users.LOGIN_PWD)));
		user.setLoginTime(cursor.getString(cursor
				.getColumnIndex(DbConstants.Users.LOGIN_TIME)));
		user.setOpName(cursor.getString(cursor
				.getColumnIndex(DbConstants.Users.OP_NAME)));
		user.setRefundAtScene(cursor.getInt(cursor
				.getColumnIndex(DbConstants.Users.REFUND_AT_SCENE)));
		user.setTeType(cursor.getInt(cursor
				.getColumnIndex(DbConstants.Users.TE_TYPE)));
		user.setTimeLimit(cursor.getInt(cursor
				.getColumnIndex(DbConstants.Users.TIME_LIMIT)));
		user.setUserState(cursor.getInt(cursor
				.getColumnIndex(DbConstants.Users.USER_STATE)));
		user.setUserType(cursor.getInt(cursor
				.getColumnIndex(DbConstants.Users.USER_TYPE)));
		user.setVerifyWay(cursor.getString(cursor
				.getColumnIndex(DbConstants.Users.VERIFY_WAY)));
		user.setPayWay(cursor.getString(cursor
				.getColumnIndex(DbConstants.Users.PAY_WAY)));

		user.setBluetooth(cursor.getString(cursor
				.getColumnIndex(DbConstants.Users.BLUETOOTH_PRINT)));
		user.setVerifyKey(cursor.getString(cursor
				.getColumnIndex(DbConstants.Users.VERIFY_KEY)));
		// Only the cursor is closed; the database stays open for later calls.
		cursor.close();
		return user;
	}

	/**
	 * Looks up the row by _id, which holds the user id, so pass a user id; for example,
	 * getUser(1001) finds the row added for user 1001.
	 */
	public User getUser(int id) {
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(DbConstants.Users.TABLE_NAME, new String[] {
				DbConstants.Users.USER_ID, DbConstants.Users.AMOUNT_LIMIT,
				DbConstants.Users.APP_VER, DbConstants.Users.BUSI_NAME,
				DbConstants.Users.BUSI_TYPE, DbConstants.Users.CHARGE_MODE,
				DbConstants.Users.CODE, DbConstants.Users.CODE,
				DbConstants.Users.IMEI, DbConstants.Users.KEY,
				DbConstants.Users.LOGIN_NAME, DbConstants.Users.LOGIN_PWD,
				DbConstants.Users.LOGIN_TIME, DbConstants.Users.OP_NAME,
				DbConstants.Users.REFUND_AT_SCENE, DbConstants.Users.TE_TYPE,
				DbConstants.Users.TIME_LIMIT, DbConstants.Users.USER_STATE,
				DbConstants.Users.USER_TYPE, DbConstants.Users.PAY_WAY,
				DbConstants.Users.VERIFY_WAY,
				DbConstants.Users.BLUETOOTH_PRINT, DbConstants.Users.VERIFY_KEY },
				DbConstants.Users.ID + "=?",
				new String[] { String.valueOf(id) }, null, null, null, null);
		// An id that matches no row gives null.
		if (cursor == null || !cursor.moveToFirst()) {
			if (cursor != null)
				cursor.close();
			return null;
		}

		User user = new User();
		// _id is not in the projection, so the id comes from the argument instead of the cursor.
		user.setId(id);
		user.setUserId(cursor.getInt(cursor
				.getColumnIndex(DbConstants.Users.USER_ID)));
		user.setAmountLimit(cursor.getInt(cursor
				.getColumnIndex(DbConstants.Users.AMOUNT_LIMIT)));
		user.setAppVer(cursor.getInt(cursor
				.getColumnIndex(DbConstants.Users.APP_VER)));
		user.setBusiName(cursor.getString(cursor
				.getColumnIndex(DbConstants.Users.BUSI_NAME)));
		user.setBusiType(cursor.getInt(cursor
				.getColumnIndex(DbConstants.Users.BUSI_TYPE)));
		user.setChargeMode(cursor.getInt(cursor
				.getColumnIndex(DbConstants.Users.CHARGE_MODE)));
		user.setCode(cursor.getString(cursor
				.getColumnIndex(DbConstants.Users.CODE)));
		user.setImei(cursor.getString(cursor
				.getColumnIndex(DbConstants.Users.IMEI)));
		user.setKey(cursor.getString(cursor
				.getColumnIndex(DbConstants.Users.KEY)));

		user.setLoginName(cursor.getString(cursor
				.getColumnIndex(DbConstants.Users.LOGIN_NAME)));
		user.setLoginPwd(cursor.getString(cursor
				.getColumnIndex(DbConstants.Users.LOGIN_PWD)));
		user.setLoginTime(cursor.getString(cursor
				.getColumnIndex(DbConstants.Users.LOGIN_TIME)));
		user.setOpName(cursor.getString(cursor
				.getColumnIndex(DbConstants.Users.OP_NAME)));
		user.setRefundAtScene(cursor.getInt(cursor
				.getColumnIndex(DbConstants.Users.REFUND_AT_SCENE)));
		user.setTeType(cursor.getInt(cursor
				.getColumnIndex(DbConstants.Users.TE_TYPE)));
		user.setTimeLimit(cursor.getInt(cursor
				.getColumnIndex(DbConstants.Users.TIME_LIMIT)));
		user.setUserState(cursor.getInt(cursor
				.getColumnIndex(DbConstants.Users.USER_STATE)));
		user.setUserType(cursor.getInt(cursor
				.getColumnIndex(DbConstants.Users.USER_TYPE)));
		user.setVerifyWay(cursor.getString(cursor
				.getColumnIndex(DbConstants.Users.VERIFY_WAY)));
		user.setPayWay(cursor.getString(cursor
				.getColumnIndex(DbConstants.Users.PAY_WAY)));

		user.setBluetooth(cursor.getString(cursor
				.getColumnIndex(DbConstants.Users.BLUETOOTH_PRINT)));
		user.setVerifyKey(cursor.getString(cursor
				.getColumnIndex(DbConstants.Users.VERIFY_KEY)));
		cursor.close();

		return user;
	}

	/**
	 * Unlike getUser, this returns an empty list rather than null when the table has no rows,
	 * because moveToFirst then fails and the loop is skipped; rows come back in no set order.
	 */
	public List<User> getAllUsers() {
		List<User> userList = new ArrayList<User>();
		String selectQuery = "SELECT  * FROM " + DbConstants.Users.TABLE_NAME;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				User user = new User();
				user.setId(cursor.getInt(cursor
						.getColumnIndex(DbConstants.Users.ID)));
				user.setUserId(cursor.getInt(cursor
						.getColumnIndex(DbConstants.Users.USER_ID)));
				user.setAmountLimit(cursor.getInt(cursor
						.getColumnIndex(DbConstants.Users.AMOUNT_LIMIT)));
				user.setAppVer(cursor.getInt(cursor
						.getColumnIndex(DbConstants.Users.APP_VER)));
				user.setBusiName(cursor.getString(cursor
						.getColumnIndex(DbConstants.Users.BUSI_NAME)));
				user.setBusiType(cursor.getInt(cursor
						.getColumnIndex(DbConstants.Users.BUSI_TYPE)));
				user.setChargeMode(cursor.getInt(cursor
						.getColumnIndex(DbConstants.Users.CHARGE_MODE)));
				user.setCode(cursor.getString(cursor
						.getColumnIndex(DbConstants.Users.CODE)));
				user.setImei(cursor.getString(cursor
						.getColumnIndex(DbConstants.Users.IMEI)));
				user.setKey(cursor.getString(cursor
						.getColumnIndex(DbConstants.Users.KEY)));

				user.setLoginName(cursor.getString(cursor
						.getColumnIndex(DbConstants.Users.LOGIN_NAME)));
				user.setLoginPwd(cursor.getString(cursor
						.getColumnIndex(DbConstants.Users.LOGIN_PWD)));
				user.setLoginTime(cursor.getString(cursor
						.getColumnIndex(DbConstants.Users.LOGIN_TIME)));
				user.setOpName(cursor.getString(cursor
						.getColumnIndex(DbConstants.Users.OP_NAME)));
				user.setRefundAtScene(cursor.getInt(cursor
						.getColumnIndex(DbConstants.Users.REFUND_AT_SCENE)));
				user.setTeType(cursor.getInt(cursor
						.getColumnIndex(DbConstants.Users.TE_TYPE)));
				user.setTimeLimit(cursor.getInt(cursor
						.getColumnIndex(DbConstants.Users.TIME_LIMIT)));
				user.setUserState(cursor.getInt(cursor
						.getColumnIndex(DbConstants.Users.USER_STATE)));
				user.setUserType(cursor.getInt(cursor
						.getColumnIndex(DbConstants.Users.USER_TYPE)));
				user.setVerifyWay(cursor.getString(cursor
						.getColumnIndex(DbConstants.Users.VERIFY_WAY)));
				user.setPayWay(cursor.getString(cursor
						.getColumnIndex(DbConstants.Users.PAY_WAY)));

				user.setBluetooth(cursor.getString(cursor
						.getColumnIndex(DbConstants.Users.BLUETOOTH_PRINT)));
				user.setVerifyKey(cursor.getString(cursor
						.getColumnIndex(DbConstants.Users.VERIFY_KEY)));

				// Each row gets its own User, filled the same way as in getUser().
				userList.add(user);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return userList;
	}

	/**
	 * Writes every column except _id into the row whose _id equals user.getId() and returns the
	 * number of rows changed: 1 on a match, 0 when no row has that id. Because _id is never
	 * rewritten, changing the user id here leaves the row key at its old value, so getUser(newId)
	 * would not find the row.
	 */
	public int updateUser(User user) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(DbConstants.Users.AMOUNT_LIMIT, user.getAmountLimit());
		values.put(DbConstants.Users.APP_VER, user.getAppVer());
		values.put(DbConstants.Users.BUSI_NAME, user.getBusiName());
		values.put(DbConstants.Users.BUSI_TYPE, user.getBusiType());
		values.put(DbConstants.Users.CHARGE_MODE, user.getChargeMode());
		values.put(DbConstants.Users.CODE, user.getCode());
		values.put(DbConstants.Users.IMEI, user.getImei());
		values.put(DbConstants.Users.KEY, user.getKey());
		values.put(DbConstants.Users.LOGIN_NAME, user.getLoginName());
		values.put(DbConstants.Users.LOGIN_PWD, user.getLoginPwd());
		values.put(DbConstants.Users.LOGIN_TIME, user.getLoginTime());
		values.put(DbConstants.Users.OP_NAME, user.getOpName());
		values.put(DbConstants.Users.REFUND_AT_SCENE, user.getRefundAtScene());
		values.put(DbConstants.Users.TE_TYPE, user.getTeType());
		values.put(DbConstants.Users.TIME_LIMIT, user.getTimeLimit());
		values.put(DbConstants.Users.USER_STATE, user.getUserState());
		values.put(DbConstants.Users.USER_TYPE, user.getUserType());
		values.put(DbConstants.Users.USER_ID, user.getUserId());
		values.put(DbConstants.Users.PAY_WAY, user.getPayWay());
		values.put(DbConstants.Users.VERIFY_WAY, user.getVerifyWay());

		values.put(DbConstants.Users.BLUETOOTH_PRINT, user.getBluetooth());
		values.put(DbConstants.Users.VERIFY_KEY, user.getVerifyKey());

		return db.update(DbConstants.Users.TABLE_NAME, values,
				DbConstants.Users.ID + " = ?",
				new String[] { String.valueOf(user.getId()) });
	}

	/**
	 * Deletes by user.getId(); an id with no matching row deletes nothing and raises no error.
	 */
	public void deleteUser(User user) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(DbConstants.Users.TABLE_NAME, DbConstants.Users.ID + " = ?",
				new String[] { String.valueOf(user.getId()) });
		db.close();
	}

	/**
	 * A null where clause deletes every row, after which getUser() returns null and
	 * getUsersCount() returns 0.
	 */
	public void clearUser() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(DbConstants.Users.TABLE_NAME, null, null);
		db.close();
	}

	/**
	 * Counts by loading all rows and calling the cursor's getCount, which reads through the whole
	 * result; an empty table gives 0.
	 */
	public int getUsersCount() {
		String countQuery = "SELECT  * FROM " + DbConstants.Users.TABLE_NAME;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();

		return count;
	}

	/**
	 * Adds one channel row and never replaces an existing one, so reloading a list with the same
	 * ids only works after clearPayChannel has emptied the table.
	 */
	public void addPayChannel(PayChannel payChannel) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		// The string ID is bound to the INTEGER PRIMARY KEY column: numeric text such as "5"
		// becomes row key 5, and a null ID makes SQLite assign the next free rowid. A channel with
		// an ID that already exists is not inserted, and insert returns -1.
		values.put(DbConstants.PayChannels.ID, payChannel.getID());
		values.put(DbConstants.PayChannels.BUSI_ID, payChannel.getBUSI_ID());
		values.put(DbConstants.PayChannels.PAY_CHANNEL_ID,
				payChannel.getPAY_CHANNEL_ID());
		
		values.put(DbConstants.PayChannels.PAYMENT_NAME,
				payChannel.getPAYMENT_NAME());
		values.put(DbConstants.PayChannels.PAYMENT_TYPE,
				payChannel.getPAYMENT_TYPE());
		values.put(DbConstants.PayChannels.SORT_NO, payChannel.getSORT_NO());
		values.put(DbConstants.PayChannels.RES_ID,
				payChannel.getRES_ID());

		// Inserting Row
		db.insert(DbConstants.PayChannels.TABLE_NAME, null, values);
		db.close();
	}

	/**
	 * Returns every channel ordered by sort_no. Because that column has INTEGER affinity, sort
	 * numbers stored as numeric text compare as numbers, so "2" comes before "10". An empty table
	 * gives an empty list.
	 */
	public List<PayChannel> getPayChannels() {
		List<PayChannel> payChannelList = new ArrayList<PayChannel>();
		String selectQuery = "SELECT  * FROM "
				+ DbConstants.PayChannels.TABLE_NAME + " order by "
				+ DbConstants.PayChannels.SORT_NO + " ASC";

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				PayChannel payChannel = new PayChannel();
				// Integer columns are read with getString, which turns a stored integer 5 into the
				// text "5" for the model's string fields.
				payChannel
						.setID(cursor.getString(cursor
								.getColumnIndex(DbConstants.PayChannels.ID)));
				payChannel
						.setBUSI_ID(cursor.getString(cursor
								.getColumnIndex(DbConstants.PayChannels.BUSI_ID)));
				payChannel.setPAY_CHANNEL_ID(cursor.getString(cursor
						.getColumnIndex(DbConstants.PayChannels.PAY_CHANNEL_ID)));
				payChannel
						.setPAYMENT_NAME(cursor.getString(cursor
								.getColumnIndex(DbConstants.PayChannels.PAYMENT_NAME)));
				payChannel
						.setPAYMENT_TYPE(cursor.getString(cursor
								.getColumnIndex(DbConstants.PayChannels.PAYMENT_TYPE)));
				payChannel
						.setSORT_NO(cursor.getString(cursor
								.getColumnIndex(DbConstants.PayChannels.SORT_NO)));
				payChannel
				.setRES_ID(cursor.getShort(cursor
						.getColumnIndex(DbConstants.PayChannels.RES_ID)));
				
				payChannelList.add(payChannel);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return payChannelList;
	}

	/**
	 * Deletes every channel row, after which getPayChannels returns an empty list and
	 * addPayChannel can reuse any ID.
	 */
	public void clearPayChannel() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(DbConstants.PayChannels.TABLE_NAME, null, null);
		db.close();
	}
}
