/*
 * Shows the sign-in screen: on creation it reads the app's version, binds the input fields, fills
 * the account field with the first stored user's login name and starts an UpdateSynTask to check
 * for updates. A login click that passes the fast-double-click guard and finds a network
 * connection builds request parameters from the trimmed inputs, a device identifier and the
 * version code, then hands them to AppAction.login. On success the stored user and pay-channel
 * records are cleared and refilled from the returned user, that user becomes current, and
 * MainActivity replaces this screen. On failure the returned message is toasted.
 */
package com.ixtezo.pospal.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtezo.pospal.MainActivity;
import com.ixtezo.pospal.R;
import com.ixtezo.pospal.action.ActionCallbackListener;
import com.ixtezo.pospal.action.AppAction;
import com.ixtezo.pospal.action.AppActionImpl;
import com.ixtezo.pospal.common.NetWorkHelper;
import com.ixtezo.pospal.common.SysHelp;
import com.ixtezo.pospal.model.PayChannel;
import com.ixtezo.pospal.model.User;
import com.ixtezo.pospal.task.UpdateSynTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登录页面
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText account_input;
	private EditText password_input;
	private TextView version_name_tv;
	private Button login_btn;
	/**
	 * Stays null if the package lookup never runs, and becomes "" when the lookup fails.
	 */
	private String versionName; // 版本名称
	private AppAction appAction;

	private UpdateSynTask task; // 升级处理对象
	private boolean isFirst = true;
	private boolean isDefault = true;
	private int dialogHeight = 0;
	/**
	 * Starts as "" so that if getDeviceId throws, the finally block still sees an empty value and
	 * falls back to ANDROID_ID.
	 */
	private String imei = "";
	/**
	 * Holds -1 until getVersionName runs and 0 when the package lookup fails; it is sent as the
	 * appVer parameter.
	 */
	private int versionCode = -1;

	private static int REQUEST_CODE_SETTINGS = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// Must run before initView, which shows versionName in the version label.
		getVersionName(); // 获得当前软件版本名称
		initView(); // 获取控件

		appAction = new AppActionImpl(this);

		checkUpdate(); // 检测是否需要更新程序

	}

	/**
	 * 获得当前软件版本号和版本名称
	 */
	private void getVersionName() {
		try {
			// Both values come from this app's own PackageInfo, so NameNotFoundException is only
			// handled to keep the fields defined.
			versionCode = getPackageManager().getPackageInfo(getPackageName(),
					0).versionCode;
			versionName = getPackageManager().getPackageInfo(getPackageName(),
					0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			versionCode = 0;
			versionName = "";
		}
	}

	/**
	 * 获取界面View控件
	 */
	private void initView() {

		account_input = (EditText) findViewById(R.id.account_input); // 账号输入框
		password_input = (EditText) findViewById(R.id.password_input); //密码输入框
		login_btn = (Button) findViewById(R.id.login_btn); //登录按钮
		version_name_tv = (TextView) findViewById(R.id.version_name_tv); //版本名称

		// An empty or null name leaves whatever text the layout gives the label.
		if (!TextUtils.isEmpty(versionName))
			version_name_tv.setText(versionName);

		login_btn.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						int[] location = new int[2];
						login_btn.getLocationOnScreen(location);
						// Bottom edge of the login button in screen coordinates, e.g. a top y of
						// 800 plus a height of 96 gives 896, taken once before the first draw.
						dialogHeight = location[1] + login_btn.getHeight();
						// 移除监听，不然会回调多次
						login_btn.getViewTreeObserver()
								.removeOnPreDrawListener(this);
						// true 表示继续执行下面的流程
						return true;
					}
				});

		login_btn.setOnClickListener(this);

		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		isDefaultUser(); // 判断第一个用户数据是否需要初始化
		checkIsFirst();

		// 取出第一个用户的账号,直接显示在页面
		List<User> users = dbHelper.getAllUsers();
		// With no stored user the account field stays empty; only the first entry is used.
		if(users != null && users.size() > 0){
			//登录账号默认为获取到的用户的登录名
			this.account_input.setText(users.get(0).getLoginName());
		}

	}

	/**
	 * 按钮点击事件
	 * 
	 * @param v
	 *            View
	 */
	@Override
	public void onClick(View v) {
		// 防止快速点击
		if (SysHelp.isFastDoubleClick())
			return;

		switch (v.getId()) {
		case R.id.login_btn: {
			// 登录
			// 判断网络连接状态
			if (NetWorkHelper.isNetworkConnected(LoginActivity.this)) {
				// 判断账号密码是否为空
				Map<String, String> paramsList = sendLoginRequestParams();
				// Null means a field was empty and a toast has already been shown.
				if (paramsList != null) {
					login(paramsList);
				}
			}
		}
			break;
		}
	}

	private void login(Map<String, String> paramsList) {
		appAction.login(paramsList, new ActionCallbackListener<User>() {

			@Override
			public void onSuccess(User u) {
				// Clearing before adding leaves only this login's user and channels stored.
				dbHelper.clearUser();
				dbHelper.clearPayChannel();
				dbHelper.addUser(u);
				// A null or empty channel list leaves the pay-channel table empty.
				if(u.getChannels() != null && u.getChannels().size() > 0){
					for (PayChannel channel:u.getChannels()){
						dbHelper.addPayChannel(channel);
					}
				}
				setUser(u);

				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, MainActivity.class);
				startActivity(intent);
				// Finishing removes the login screen from the back stack, so Back from
				// MainActivity does not return here.
				LoginActivity.this.finish();
			}

			@Override
			public void onFailure(String errorEvent, String message) {

				Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG)
						.show();

			}
		});
	}

	/**
	 * 组装登录请求参数，账号或密码为空时返回null
	 */
	private Map<String, String> sendLoginRequestParams() {
		Map<String, String> params = null;
		// Trimmed first, so a name of only spaces counts as empty.
		String LOGIN_NAME = account_input.getText().toString().trim();

		// 判断用户名输入是否为空
		if (TextUtils.isEmpty(LOGIN_NAME)) {
			Toast.makeText(LoginActivity.this, "用户名不能为空！", Toast.LENGTH_LONG)
					.show();
		} else {
			// Also trimmed, so leading and trailing spaces are not sent as part of the password.
			String LOGIN_PWD = password_input.getText().toString().trim();

			// 判断密码输入是否为空
			if (TextUtils.isEmpty(LOGIN_PWD)) {
				Toast.makeText(LoginActivity.this, "密码不能为空！", Toast.LENGTH_LONG)
						.show();
			} else {
				//唯一标识为手机IMEI号，添加android.permission.READ_PHONE_STATE权限
				try {
					TelephonyManager telephonyManager = (TelephonyManager) this
							.getSystemService(TELEPHONY_SERVICE);
					// A SecurityException, or a null or empty id, leads the finally block to use
					// Settings.Secure.ANDROID_ID instead; imei keeps its value between clicks.
					imei = telephonyManager.getDeviceId();
				} catch (SecurityException e) {
					e.printStackTrace();
				}finally {
					// 判断是否能获得IMEI号
					if (imei == null || "".equals(imei)) {
						// 如果没有IMEI号，用安卓ID
						imei = Settings.Secure.getString(getContentResolver(),
								Settings.Secure.ANDROID_ID);
					}
				}

				params = new HashMap<String, String>();
				params.put("username", LOGIN_NAME); // 账号
				params.put("password", LOGIN_PWD); //密码
				params.put("imei", imei);// 手机唯一标识
				// The integer version code is sent as text, e.g. 12 becomes "12".
				params.put("appVer", String.valueOf(versionCode));// 版本号
				Log.d("ixtezo", "IMEI : " + imei +"----------");

			}
		}
		// Null when either field was empty, which login() relies on.
		return params;
	}

	public void onBackPressed() {

	}

	/**
	 * 判断是否为第一次登录
	 */
	private Boolean checkIsFirst() {
		return isFirst;
	}

	/**
	 * 判断用户数据是否需要初始化
	 */
	private void isDefaultUser() {

		if (isDefault) {
		}

	}

	/*
	 * 检测是否需要更新程序
	 */

	private void checkUpdate() {
		task = new UpdateSynTask(this);
		task.execute("");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(true) allows the running background work to be interrupted when the screen
		// closes.
		if(task != null)
			task.cancel(true);
	}
}
