/*
 * Home screen: onCreate loads the notices once through AppActionImpl into the list and wires the
 * pay, verify and setting buttons to their screens. When BaseActivity builds the options menu it
 * calls restoreActionBar, which puts the current user's merchant name in the toolbar title.
 */
package com.ixtezo.pospal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtezo.pospal.action.ActionCallbackListener;
import com.ixtezo.pospal.action.AppAction;
import com.ixtezo.pospal.action.AppActionImpl;
import com.ixtezo.pospal.activity.BaseActivity;
import com.ixtezo.pospal.activity.CodePayActivity;
import com.ixtezo.pospal.activity.SettingActivity;
import com.ixtezo.pospal.activity.VerifyActivity;
import com.ixtezo.pospal.adapter.NoticeListAdapter;
import com.ixtezo.pospal.common.SysHelp;
import com.ixtezo.pospal.model.Notice;
import com.ixtezo.pospal.view.CommonDialogs;

import java.util.List;

/**
 * 首页：公告列表和收银、验证、设置入口
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	private NoticeListAdapter noticeListAdapter;

	private AppAction appAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// toolbar must be set before the menu is built, because BaseActivity calls
		// restoreActionBar only when toolbar is non-null.
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
		setSupportActionBar(toolbar);

		noticeListAdapter = new NoticeListAdapter(this);
		((ListView) findViewById(R.id.notice_list)).setAdapter(noticeListAdapter);
		findViewById(R.id.main_pay_btn).setOnClickListener(this);
		findViewById(R.id.main_verify_btn).setOnClickListener(this);
		findViewById(R.id.main_setting_btn).setOnClickListener(this);

		appAction = new AppActionImpl(this);
		appAction.notice(new ActionCallbackListener<List<Notice>>() {
			@Override
			public void onSuccess(List<Notice> data) {
				noticeListAdapter.setItems(data);
			}

			@Override
			public void onFailure(String errorEvent, String message) {
				// On failure the list is left as it was and the message from the failed request is
				// toasted.
				Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void restoreActionBar() {
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		// getUser first tries the memory user and then the stored one, and sends this screen to
		// the login page when neither exists.
		toolbarTitle.setText(getUser().getBusiName());
	}

	@Override
	public void onClick(View v) {
		// Returns early without starting anything when SysHelp.isFastDoubleClick reports the tap
		// as a repeat.
		if (SysHelp.isFastDoubleClick())
			return;
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.main_pay_btn:
			intent.setClass(this, CodePayActivity.class);
			break;
		case R.id.main_verify_btn:
			intent.setClass(this, VerifyActivity.class);
			break;
		case R.id.main_setting_btn:
			intent.setClass(this, SettingActivity.class);
			break;
		}
		// Each view that has this listener matches a case, so the intent always has a target class
		// here.
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// Back goes to CommonDialogs.onBackPressed instead of the default finish. The account
		// screen's logout button makes the same call.
		CommonDialogs.onBackPressed(this);
	}
}
