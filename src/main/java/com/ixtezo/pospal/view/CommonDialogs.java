/*
 * Builds two modal confirmation dialogs on the shared exit layout and runs the logout flow that
 * links them. onBackPressed asks whether to quit, and confirming calls sendLogoutRequest, which
 * asks the server through AppAction to log the current user out. On success, or when the user
 * confirms the second dialog after a failed request, the stored user and pay channel records are
 * cleared and LoginActivity is started from the given activity. Each dialog is sized as a fraction
 * of the display after it is shown, and centered.
 */
package com.ixtezo.pospal.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixtezo.pospal.KApplication;
import com.ixtezo.pospal.R;
import com.ixtezo.pospal.action.ActionCallbackListener;
import com.ixtezo.pospal.action.AppAction;
import com.ixtezo.pospal.action.AppActionImpl;
import com.ixtezo.pospal.activity.LoginActivity;
import com.ixtezo.pospal.common.SysHelp;

/**
 * Holds only static helpers; each call builds a fresh Dialog, and the calls share nothing but the
 * KApplication singleton.
 */
public class CommonDialogs {
	
	/**
	 * Back only dismisses; Exit dismisses and hands off to sendLogoutRequest, so nothing local is
	 * cleared until the server replies.
	 */
	public static void onBackPressed(final Activity activity){
		// Declared final so the anonymous click listeners can capture it and dismiss it.
		final Dialog dialog = new Dialog(activity, R.style.dialog_exit_style);
		// Inflated with no parent, so the layout's own root size is not applied; the window size
		// is set from the display further down.
		View view = LayoutInflater.from(activity).inflate(
				R.layout.dialog_exist, null);
		
		TextView title = (TextView) view.findViewById(R.id.activity_exit_title);
		TextView content = (TextView) view
				.findViewById(R.id.activity_exit_content);

		Button btnBack = (Button) view.findViewById(R.id.activity_exit_back);
		Button btnExit = (Button) view.findViewById(R.id.activity_exit_exit);

		// Both dialogs reuse this layout and differ only in the message text and the height
		// fraction.
		title.setText("退   出");
		content.setText("是否退出程序？");

		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnExit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();		
				CommonDialogs.sendLogoutRequest(activity);
			}
		});

		dialog.setContentView(view);
		dialog.show();
		// With cancelable off, the back key cannot close the dialog, leaving the two buttons as
		// the way out.
		dialog.setCancelable(false);

		WindowManager m = activity.getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高

		android.view.WindowManager.LayoutParams p = dialog.getWindow()
				.getAttributes();
		// Example: a 1080x1920 display gives height (int)(1920*0.3)=576 and width
		// (int)(1080*0.8)=864, the cast dropping any fraction.
		Point size = SysHelp.getDisplaySize(d);
		p.height = (int) (size.y * 0.3); // 高度设置为屏幕的0.3
		p.width = (int) (size.x * 0.8); // 宽度设置为屏幕的0.8
		p.gravity = Gravity.CENTER;

		// Changes to p take effect only once they are passed back through setAttributes.
		dialog.getWindow().setAttributes(p);
	}
	
	/**
	 * Shown from sendLogoutRequest when the server logout fails; its Exit skips the server and
	 * clears local data directly, matching the success path there.
	 */
	public static void showLogoutDialog(final Activity activity){
		final Dialog dialog = new Dialog(activity, R.style.dialog_exit_style);
		View view = LayoutInflater.from(activity).inflate(
				R.layout.dialog_exist, null);
		
		TextView title = (TextView) view.findViewById(R.id.activity_exit_title);
		TextView content = (TextView) view
				.findViewById(R.id.activity_exit_content);

		Button btnBack = (Button) view.findViewById(R.id.activity_exit_back);
		Button btnExit = (Button) view.findViewById(R.id.activity_exit_exit);

		title.setText("退   出");
		content.setText("用户注销失败，是否继续退出程序？");

		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnExit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the user, then the pay channel, then opens LoginActivity, the same order
				// as onSuccess in sendLogoutRequest.
				dialog.dismiss();			
				KApplication.getInstance().getDbHelper().clearUser();
				KApplication.getInstance().getDbHelper().clearPayChannel();
				Intent intent = new Intent(activity, LoginActivity.class );
				activity.startActivity(intent);
			}
		});

		dialog.setContentView(view);
		dialog.show();
		dialog.setCancelable(false);

		WindowManager m = activity.getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高

		android.view.WindowManager.LayoutParams p = dialog.getWindow()
				.getAttributes();
		Point size = SysHelp.getDisplaySize(d);
		// Shorter than the first dialog; on a 1920-pixel-tall display this gives
		// (int)(1920*0.25)=480.
		p.height = (int) (size.y * 0.25); // 高度设置为屏幕的0.25
		p.width = (int) (size.x * 0.8); // 宽度设置为屏幕的0.8
		p.gravity = Gravity.CENTER;

		dialog.getWindow().setAttributes(p);
	}
	
		/**
		 * Sends the user id and login name from getCurrentUser(). On success, local data is cleared
		 * before login opens. On failure, the user is asked again through showLogoutDialog.
		 */
		static void sendLogoutRequest( final Activity activity ){
			// A new AppActionImpl is bound to the activity for each request.
			AppAction appAction = new AppActionImpl(activity);
			// The numeric user id is sent as text via String.valueOf; getCurrentUser() is called
			// twice and must return a user at this point.
			appAction.logout(String.valueOf(KApplication.getInstance().getCurrentUser().getUserId()), KApplication.getInstance().getCurrentUser().getLoginName(),
					new ActionCallbackListener<Void>() {
						@Override
						public void onSuccess(Void data) {
							KApplication.getInstance().getDbHelper().clearUser();
							KApplication.getInstance().getDbHelper().clearPayChannel();
							Intent intent = new Intent();
							intent.setClass(activity, LoginActivity.class);
							activity.startActivity(intent);
						}
						@Override
						public void onFailure(String errorEvent, String message) {
							// errorEvent and message are not shown; the user sees only the fixed
							// prompt, and choosing Back there leaves the local data in place.
							CommonDialogs.showLogoutDialog(activity);
						}
					});
			
		}

}
