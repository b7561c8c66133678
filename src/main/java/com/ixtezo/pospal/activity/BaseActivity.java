/*
 * Base for the app's screens. onCreate caches the context, the KApplication and its DbHelper;
 * every user accessor here goes through that application field, so none may run before onCreate.
 * onCreateOptionsMenu calls restoreActionBar for subclasses that set toolbar. getUser loads the
 * user lazily and hands it to the application, so later calls come from memory.
 */
package com.ixtezo.pospal.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.widget.TextView;

import com.landicorp.android.eptapi.DeviceService;
import com.landicorp.android.eptapi.exception.RequestException;
import com.ixtezo.pospal.KApplication;
import com.ixtezo.pospal.model.User;
import com.ixtezo.pospal.provider.DbHelper;

/**
 * 页面基类：当前用户、数据库、标题栏和设备服务
 */
public class BaseActivity extends AppCompatActivity {

	protected Toolbar toolbar;

	protected TextView toolbarTitle;

	protected Context context;

	protected DbHelper dbHelper;

	private KApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// The cast needs the running Application to be KApplication; any other type throws
		// ClassCastException here.
		application = (KApplication) getApplication();
		dbHelper = application.getDbHelper();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (toolbar != null) {
			restoreActionBar();
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * 设置标题栏，由子类实现
	 */
	public void restoreActionBar() {

	}

	/**
	 * 内存用户为空时取数据库中的用户，都没有则回到登录页
	 */
	public User getUser() {
		User curUser = application.getCurrentUser();
		if (curUser == null) {
			// When memory has no user, the stored user is read, given the stored pay channels and
			// cached, so the next call skips the database.
			curUser = dbHelper.getUser();
			if (curUser == null) {
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
				// With no stored user this screen starts the login page and finishes, and the
				// method returns null, so callers must check for null.
				finish();
			} else {
				curUser.setChannels(dbHelper.getPayChannels());
				application.setUser(curUser);
			}
		}
		return application.getCurrentUser();
	}

	public User getCurrentUser() {
		return application.getCurrentUser();
	}

	public void setUser(User user) {
		application.setUser(user);
	}

	public DbHelper getDbHelper() {
		return dbHelper;
	}

	/**
	 * 登录设备服务（联迪终端）
	 */
	public void bindDeviceService() {
		try {
			DeviceService.login(this);
		} catch (RequestException e) {
			// A failed device login is only logged; the caller gets no signal and continues.
			Log.d("ixtezo", "device service login failed: " + e.getMessage());
		}
	}

	/**
	 * 退出设备服务
	 */
	public void unbindDeviceService() {
		DeviceService.logout();
	}

	/**
	 * 设备服务异常，由子类处理
	 */
	public void onDeviceServiceCrash() {

	}
}
