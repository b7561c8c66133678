/*
 * Checks in the background whether the server offers a newer app version and, if so, asks on the
 * UI thread whether to open the download link. doInBackground fetches the version document over
 * HttpURLConnection and turns it into an AppVersionInfo through JsonHelper. onPostExecute then
 * compares that version with the installed versionCode through isNewer. A network failure yields
 * null, which ends the check without any message.
 */
package com.ixtezo.pospal.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.ixtezo.pospal.common.CommonConstant;
import com.ixtezo.pospal.model.AppVersionInfo;
import com.ixtezo.pospal.util.HttpUtil;
import com.ixtezo.pospal.util.JsonHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 升级检测：向服务器查询当前版本，高于已安装版本时提示下载
 */
public class UpdateSynTask extends AsyncTask<String, Void, AppVersionInfo> {

	private static final String UPDATE_URL = "https://pay.example/sosoOpen/appVersion?_type=ajax";

	private Activity activity;

	public UpdateSynTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected AppVersionInfo doInBackground(String... params) {
		HttpURLConnection conn = null;
		try {
			// Passing the address through HttpUtil.rewrite lets the gateway system property
			// redirect this check along with the Volley requests.
			conn = (HttpURLConnection) new URL(HttpUtil.rewrite(UPDATE_URL)).openConnection();
			conn.setConnectTimeout(CommonConstant.CUD_SOCKET_TIMEOUT);
			conn.setReadTimeout(CommonConstant.R_SOCKET_TIMEOUT);
			// The whole body is buffered in memory, 1024 bytes per read, before it is decoded as
			// UTF-8.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return JsonHelper.getUpdateInfoResponse(out.toString("UTF-8"));
		} catch (IOException e) {
			Log.d("ixtezo", "update check failed: " + e.getMessage());
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(final AppVersionInfo info) {
		// A finishing activity can no longer host the dialog, so the check is dropped in that case
		// too.
		if (info == null || activity.isFinishing() || !isNewer(info.getAPP_VER())) {
			return;
		}
		new AlertDialog.Builder(activity)
				.setTitle("版本更新")
				.setMessage(info.getAPP_VER_RM())
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.getAPP_URL())));
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}

	private boolean isNewer(String appVer) {
		// Only a plain decimal string counts: a server value "12" against installed versionCode 11
		// returns true, while "1.2", "v12" or an empty value return false.
		if (TextUtils.isEmpty(appVer) || !TextUtils.isDigitsOnly(appVer)) {
			return false;
		}
		try {
			int versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
			return Integer.parseInt(appVer) > versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
