/*
 * Shows the verification result layout with a toolbar. The toolbar and its title view are looked
 * up by id in onCreate, and restoreActionBar puts a fixed title into the custom title view in
 * place of the action bar's own.
 */
package com.ixtezo.pospal.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.ixtezo.pospal.R;

public class VerifyResultActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_result);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
		setSupportActionBar(toolbar);
	}
	
	@Override
	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setTitle("订单确认");
		toolbarTitle.setText("订单确认");
	}

}
