/*
 * Sections are 1-based: the drawer position plus one. onNavigationDrawerItemSelected hides the
 * page recorded in lastFragment and shows or adds the chosen one. Section 4 opens CaptureActivity
 * for a result instead. onActivityResult passes the scanned order id to a one-page trades query,
 * and the first match opens TradeDetailActivity with the refund flag set. Each page calls
 * onSectionAttached, which sets mTitle.
 */
package com.ixtezo.pospal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtezo.pospal.R;
import com.ixtezo.pospal.action.ActionCallbackListener;
import com.ixtezo.pospal.action.AppAction;
import com.ixtezo.pospal.action.AppActionImpl;
import com.ixtezo.pospal.common.CommonConstant;
import com.ixtezo.pospal.fragment.CodePayFragment;
import com.ixtezo.pospal.fragment.DetailsFragment;
import com.ixtezo.pospal.fragment.StatisticsFragment;
import com.ixtezo.pospal.model.ChargeInfo;

import java.util.List;

/**
 * 收银：导航抽屉切换收银、流水、统计三个页面（R.id.container 中各建一次，之后按 tag 隐藏或显示），
 * 第4项扫码退款扫描小票上的订单号，找到当天的交易后打开交易明细的退款对话框。
 */
public class CodePayActivity extends BaseActivity implements VerifyNavigationDrawerFragment.NavigationDrawerCallbacks {

	/**
	 * Lets onActivityResult tell the refund scan's result apart from any other.
	 */
	private static final int REQUEST_REFUND_SCAN = 5001;

	/**
	 * Must match the key under which CaptureActivity returns the decoded text.
	 */
	private static final String DECODED_CONTENT_KEY = "codedContent";

	/**
	 * 1-based section number of the fragment shown last; 0 means none yet.
	 */
	private int lastFragment = 0;

	private VerifyNavigationDrawerFragment mNavigationDrawerFragment;

	private CharSequence mTitle;

	private AppAction appAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_code_pay);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
		setSupportActionBar(toolbar);
		mNavigationDrawerFragment = (VerifyNavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		mTitle = getTitle();
		toolbar.setTitle(mTitle);

		appAction = new AppActionImpl(this);

		mNavigationDrawerFragment.setUp(R.id.navigation_drawer, toolbar, (DrawerLayout) findViewById(R.id.drawer_layout));
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// Section 4 is no page: it scans a receipt and leaves the current page as it is.
		if (position + 1 == 4) {
			Intent intent = new Intent(this, CaptureActivity.class);
			startActivityForResult(intent, REQUEST_REFUND_SCAN);
			return;
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Tags are "pay_" plus the 1-based section, the same form onResume builds from lastFragment.
		String tag = "pay_" + (position + 1);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Fragment f = fragmentManager.findFragmentByTag(tag);
		Fragment lastF = fragmentManager.findFragmentByTag("pay_" + lastFragment);
		// lastF equals f when the current page is picked again, so it is shown rather than hidden.
		// On the first pick lastFragment is 0, and no page has the tag "pay_0".
		if (null != lastF && lastF != f) {
			transaction.hide(lastF);
		}
		if (null == f) {
			// Example: position 1 gives section 2, a DetailsFragment tagged "pay_2". Sections
			// other than 2 and 3 get a CodePayFragment.
			switch (position + 1) {
			case 2:
				f = DetailsFragment.newInstance(position + 1);
				break;
			case 3:
				f = StatisticsFragment.newInstance(position + 1);
				break;
			default:
				f = CodePayFragment.newInstance(position + 1);
				break;
			}
			transaction.add(R.id.container, f, tag);
		} else {
			transaction.show(f);
		}
		// Recorded only for real pages, so after a refund scan onResume shows the page that was
		// open before.
		lastFragment = position + 1;
		transaction.commit();
	}

	@Override
	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setTitle(mTitle);
		toolbarTitle.setText(mTitle);
	}

	/**
	 * 页面显示时由各 Fragment 调用，标题取该栏目的名称
	 */
	public void onSectionAttached(int number) {
		switch (number) {
		case 1:
			mTitle = getString(R.string.pay_title_section1);
			break;
		case 2:
			mTitle = getString(R.string.pay_title_section2);
			break;
		case 3:
			mTitle = getString(R.string.pay_title_section3);
			break;
		case 4:
			mTitle = getString(R.string.pay_title_section4);
			break;
		}
		if (toolbarTitle != null) {
			toolbarTitle.setText(mTitle);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Shows the last page again on resume; before any page exists, "pay_0" finds nothing and
		// nothing happens.
		Fragment f = getSupportFragmentManager().findFragmentByTag("pay_" + lastFragment);
		if (null != f) {
			getSupportFragmentManager().beginTransaction().show(f).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// While the drawer is open, the code_pay menu is not inflated and the title is not
		// reapplied.
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			getMenuInflater().inflate(R.menu.code_pay, menu);
			restoreActionBar();
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The return item closes the whole cashier screen, not just the current page.
		if (item.getItemId() == R.id.action_return) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_REFUND_SCAN && resultCode == RESULT_OK && data != null) {
			String orderId = data.getStringExtra(DECODED_CONTENT_KEY);
			// A cancelled scan or empty text is ignored; surrounding spaces are trimmed before the
			// query.
			if (!TextUtils.isEmpty(orderId)) {
				sendRefundQuery(orderId.trim());
			}
		}
	}

	/**
	 * 按扫到的订单号查当天已付款的交易（与流水页默认查询相同的日期、状态和渠道），找到后打开退款
	 */
	private void sendRefundQuery(String orderId) {
		// Only today's trades are searched, so an order paid on an earlier day is reported as not
		// found.
		String today = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();
		Log.d("ixtezo", "scan refund: " + orderId);
		// Arguments in order: today as the begin and end date, the paid state, the default page
		// number and size, the scanned text as the order id, and "0" as the payment term.
		appAction.sendQueryTradesRequest(getUser(), today, today, CommonConstant.PAIED, CommonConstant.pageNum, CommonConstant.pageSize, orderId, "0", new ActionCallbackListener<List<ChargeInfo>>() {

			@Override
			public void onSuccess(List<ChargeInfo> data) {
				if (data == null || data.size() == 0) {
					Toast.makeText(CodePayActivity.this, "未找到该订单的当天交易", Toast.LENGTH_LONG).show();
					return;
				}
				Intent intent = new Intent();
				// If several rows match, only the first is opened. putExtra with ChargeInfo
				// compiles only because it is Serializable or Parcelable.
				intent.putExtra("charge", data.get(0));
				intent.putExtra("refund", true);
				intent.setClass(CodePayActivity.this, TradeDetailActivity.class);
				startActivity(intent);
			}

			@Override
			public void onFailure(String errorEvent, String message) {
				Toast.makeText(CodePayActivity.this, message, Toast.LENGTH_LONG).show();
			}
		});
	}
}
