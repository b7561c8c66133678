/*
 * Edits an order note: the screen opens with the text from the "noteContext" extra, and the clear
 * icon empties the field. The save action returns the trimmed text under the same key with
 * RESULT_OK. The navigation icon finishes without setting a result, so the caller gets
 * RESULT_CANCELED.
 */
package com.ixtezo.pospal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtezo.pospal.R;

/**
 * 订单备注
 *
 */

public class NotesPageActivity extends BaseActivity {

	private EditText note_edit;
	private ImageView note_clear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notes_page);

		note_edit = (EditText) findViewById(R.id.note_edit);
		note_clear = (ImageView) findViewById(R.id.note_clear);

		// These must be set before the options menu is created, since restoreActionBar uses both.
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbarTitle = (TextView) findViewById(R.id.toolbar_title);

		setSupportActionBar(toolbar);

		String note = getIntent().getStringExtra("noteContext");
		// A missing extra gives null, which shows as an empty field.
		note_edit.setText(note);

		// 清除备注输入框输入数据
		note_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				note_edit.setText("");
			}
		});
	}

	@Override
	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setTitle("备注");
		toolbarTitle.setText("备注");
		toolbar.setNavigationIcon(R.drawable.action_return);

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The save menu item and the toolbar setup are only applied when the layout provides a
		// toolbar.
		if (toolbar != null) {
			getMenuInflater().inflate(R.menu.menu_note, menu);
			restoreActionBar();
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 保存备注并返回
		if (item.getItemId() == R.id.action_save) {
			// Reusing the launching intent returns its other extras unchanged, with the note
			// replaced.
			Intent intent = getIntent();
			intent.putExtra("noteContext", note_edit.getText().toString().trim());
			setResult(RESULT_OK, intent);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
