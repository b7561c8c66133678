/*
 * Shows a finished payment: the total from the "chargeInfo" extra, scaled by CommonConstant.UNIT,
 * and its fund bills in a list, with a print-receipt action. Printing uses LiandiPrintReceipt when
 * the current user's terminal type is TE_TYPE_LIANDI and otherwise PrintReceipt with the printer
 * service bound in onCreate. While the screen is resumed, a one-thread scheduler checks elapsed
 * time and closes the screen once 30 seconds have passed since the data loaded. For the LIANDI
 * type the device service is bound in onResume and unbound in onPause.
 */
package com.ixtezo.pospal.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gprinter.aidl.GpService;
import com.ixtezo.pospal.R;
import com.ixtezo.pospal.adapter.FundListAdapter;
import com.ixtezo.pospal.common.CommonConstant;
import com.ixtezo.pospal.model.ChargeInfo;
import com.ixtezo.pospal.model.TradeFundBill;
import com.ixtezo.pospal.util.LiandiPrintReceipt;
import com.ixtezo.pospal.util.PrintReceipt;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 支付结果页面
 */
public class PayResultActivity extends BaseActivity {

	/**
	 * Null until the service connects and again after a disconnect; PrintReceipt gets whatever
	 * value it holds at click time.
	 */
	private GpService mGpService = null;
	private PrinterServiceConnection conn = null;
	private ImageView pay_success;
	private TextView pay_sucess_money;
	private ListView pay_result_listView;
	private TextView print_receipt;

	private FundListAdapter fundListAdapter;
	
	/**
	 * 30000 ms, i.e. 30 seconds, counted from startTime.
	 */
	private static final int intervalTime = 30000; //页面停留时长，单位毫秒
	private ScheduledExecutorService scheduledExecutorService;
	
	private Runnable task;
	private long startTime;
	
	private boolean flag;

	private void connection() {

		conn = new PrinterServiceConnection();
		Intent intent = new Intent();
		// The action together with setPackage limits the bind to a service inside this app's own
		// package.
		intent.setAction("com.gprinter.aidl.GpPrintService");
		intent.setPackage(getPackageName());
		// False when no matching service is found; onDestroy then skips unbinding.
		flag = bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}

	class PrinterServiceConnection implements ServiceConnection {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.i("ServiceConnection", "onServiceDisconnected() called");
			mGpService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mGpService = GpService.Stub.asInterface(service);
			// Marks that a binding exists (bindService already set it when it accepted the
			// binding). A later disconnect does not clear it, since the binding remains.
			flag = true;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_result);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbarTitle = (TextView) findViewById(R.id.toolbar_title);

		setSupportActionBar(toolbar);
		initView();
		connection();
	}

	/**
	 *
	 * 页面初始化
	 */
	private void initView() {

		pay_sucess_money = (TextView) findViewById(R.id.pay_sucess_money);
		print_receipt = (TextView) findViewById(R.id.pay_print_receipt);

		pay_result_listView = (ListView) findViewById(R.id.pay_result_listView);
		pay_success = (ImageView) findViewById(R.id.pay_success_image);

		initData();
	}

	/**
	 * 数据赋值
	 */
	private void initData() {
		// Set once here and not on resume, so time spent paused also counts toward the 30 seconds.
		startTime = System.currentTimeMillis();
		ChargeInfo chargeInfo = (ChargeInfo) getIntent().getSerializableExtra(
				"chargeInfo");
		String amt = chargeInfo.getTotal_fee();
		// A total that is not a number makes the BigDecimal constructor throw
		// NumberFormatException.
		BigDecimal amtBd = new BigDecimal(amt);
		// Divided by UNIT and rounded half up to two decimals, so a quotient of 12.345 shows as
		// 12.35.
		amtBd = amtBd.divide(CommonConstant.UNIT, 2, BigDecimal.ROUND_HALF_UP);
		pay_sucess_money.setText(amtBd.toString());
		List<TradeFundBill> bills = chargeInfo.getTradeFundBills();
		fundListAdapter = new FundListAdapter(this);
		pay_result_listView.setAdapter(fundListAdapter);
		// A null bill list is swapped for an empty one so the adapter always gets a list.
		if(bills == null){
			bills = new ArrayList<TradeFundBill>();
		}
		fundListAdapter.setItems(bills);
		fundListAdapter.notifyDataSetChanged();

		// Decoded only to log its height and width.
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.pay_success);
		Log.d("ixtezo", bitmap.getHeight() + " : " +bitmap.getWidth());

		print_receipt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The terminal type is checked on each click, so the printer path follows the
				// current user at that moment.
				if(CommonConstant.TE_TYPE_LIANDI == getCurrentUser().getTeType()){
					LiandiPrintReceipt printReceipt = new LiandiPrintReceipt(
							PayResultActivity.this, chargeInfo);
					printReceipt.startPrint();
				}else{
					PrintReceipt printReceipt = new PrintReceipt(
							PayResultActivity.this,
							mGpService);
					printReceipt.sendReceipt(chargeInfo);
				}
			}
		});

	}

	@Override
	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setTitle("收银");
		toolbarTitle.setText("收银");
	}

	private void shutDownTimer(){
		// shutdownNow stops further runs, and clearing the fields lets createNewTimer build a
		// fresh executor.
		if(scheduledExecutorService != null && !scheduledExecutorService.isShutdown()){
			scheduledExecutorService.shutdownNow();
			scheduledExecutorService = null;
			task = null;
		}
	}

	private void createNewTimer(){

		// Prevents a second executor when onResume runs while one is still active.
		if(scheduledExecutorService == null
				|| scheduledExecutorService.isShutdown()){
			scheduledExecutorService = Executors.newScheduledThreadPool(1);
			task = new Runnable() {
				@Override
				public void run() {
					Log.d("ixtezo", "PayResultActivity => : timer is running!");
					long endTime = System.currentTimeMillis();
					// Checks run 2 s after scheduling and then every 5 s (2, 7, ..., 27, 32), so a
					// screen loaded just before scheduling closes at the 32 s check.
					if (endTime - startTime > intervalTime) {
						// Called from the scheduler's own thread, which stops the schedule before
						// the screen finishes.
						shutDownTimer();
						//退出
						finish();
					}
				}
			};

			scheduledExecutorService.scheduleAtFixedRate(task, 2, 5,
					TimeUnit.SECONDS);
		}
	}

	/**
	 * Activity暂停
	 */
	@Override
	protected void onPause() {
		// The timer is stopped on every pause and restarted in onResume.
		shutDownTimer();
		super.onPause();
		// getCurrentUser must return a user here and in onResume.
		if(CommonConstant.TE_TYPE_LIANDI == getCurrentUser().getTeType()){
			unbindDeviceService();
		}
	}

	/**
	 * Activity继续
	 */
	@Override
	protected void onResume() {
		createNewTimer();
		super.onResume();
		if(CommonConstant.TE_TYPE_LIANDI == getCurrentUser().getTeType()){
			bindDeviceService();
		}
	}

	@Override
	protected void onDestroy() {
		shutDownTimer();
		super.onDestroy();

		// conn is unbound whenever bindService accepted it, connected yet or not.
		if (flag) {
			unbindService(conn);
		}

	}

	/**
	 * 重新绑定设备服务
	 */
	public void onDeviceServiceCrash() {
		// Binds again only for the LIANDI terminal type, matching onResume.
		if(CommonConstant.TE_TYPE_LIANDI == getCurrentUser().getTeType()){
			bindDeviceService();
		}
	}
}
