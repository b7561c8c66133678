/*
 * Holds the logged-in user and the single DbHelper for the whole app; onCreate publishes this
 * object through the static instance and builds the helper.
 */
package com.ixtezo.pospal;

import android.app.Application;

import com.ixtezo.pospal.model.User;
import com.ixtezo.pospal.provider.DbHelper;

/**
 * 应用对象：保存当前登录用户和数据库
 */
public class KApplication extends Application {

	private static KApplication instance;

	private User user;

	private DbHelper dbHelper;

	@Override
	public void onCreate() {
		super.onCreate();
		// Until onCreate has run, getInstance returns null; BaseActivity reaches the same object
		// through getApplication instead.
		instance = this;
		dbHelper = new DbHelper(this);
	}

	public static KApplication getInstance() {
		return instance;
	}

	/**
	 * 内存中的当前用户，未登录时为null
	 */
	public User getCurrentUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public DbHelper getDbHelper() {
		return dbHelper;
	}
}
