/*
 * Shows the details of one verified order passed in the "verifyOrder" intent extra, filling text
 * views from the VerifyOrder and from the current user's code. On creation it also binds to the GP
 * print service inside this app's own package. PrinterServiceConnection stores the remote
 * interface in mGpService while connected, and onDestroy unbinds when flag records a binding. The
 * toolbar and its title view are looked up by hand and get their title from restoreActionBar when
 * the options menu is built.
 */
package com.ixtezo.pospal.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gprinter.aidl.GpService;
import com.ixtezo.pospal.R;
import com.ixtezo.pospal.action.AppAction;
import com.ixtezo.pospal.action.AppActionImpl;
import com.ixtezo.pospal.model.VerifyOrder;

public class VerifyDetailActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView verifySerial;
	private TextView verifyCode;
	private TextView busi_id;
	
	private TextView goodsName;
	private TextView goodsCount;
	private TextView amount;
	private TextView verifyDate;
	
	private ImageView pay_status_image;
	
	/**
	 * Remote printer interface: null before the service connects and after it disconnects, so any
	 * use must check it first.
	 */
	protected GpService mGpService = null;
    protected PrinterServiceConnection conn = null;
    
    private VerifyOrder order;
    
    private AppAction appAction;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_details);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
		setSupportActionBar(toolbar);
		initView();
		appAction = new AppActionImpl(this);
		connection();
	}
	
	/**
	 * The intent names the service by action and is limited to this app's package, so it can only
	 * resolve to a service inside this app.
	 */
	protected void connection() {
        conn = new PrinterServiceConnection();
        Intent intent = new Intent();
        intent.setAction("com.gprinter.aidl.GpPrintService");
        intent.setPackage(getPackageName());
        // flag keeps the result of bindService, which is true only if the system accepted the
        // binding; onDestroy checks it before unbinding.
        flag = bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }
	
	@Override
	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setTitle("验券明细");
		toolbarTitle.setText("验券明细");
	}
	
	private void initView() {
		// The order is read as a Serializable from the starting intent under "verifyOrder", and
		// every order field below is filled from it.
		order = (VerifyOrder) getIntent().getSerializableExtra("verifyOrder");
		
		verifySerial = (TextView) findViewById(R.id.verifySerial);
		verifyCode = (TextView) findViewById(R.id.verifyCode);
		busi_id = (TextView) findViewById(R.id.busi_id);
		
		goodsName = (TextView) findViewById(R.id.goodsName);
		goodsCount = (TextView) findViewById(R.id.goodsCount);
		amount = (TextView) findViewById(R.id.amount);
		verifyDate = (TextView) findViewById(R.id.verifyDate);
		
		pay_status_image = (ImageView) findViewById(R.id.pay_status_image);
		
		verifySerial.setText(order.getVerifySerial());
		verifyCode.setText(order.getVerifyCode());
		// The business id view shows the logged-in user's code rather than a value from the order.
		busi_id.setText(getCurrentUser().getCode());
		
		goodsName.setText(order.getGoodsName());
		goodsCount.setText(order.getGoodsCount());
		amount.setText(order.getAmount());
		verifyDate.setText(order.getVerifyDate());
	}

	@Override
    public void onClick(View v) {
		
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
            // binding). It stays true after a disconnect.
            flag = true;
        }

    }

    /**
     * Guards unbindService, which throws IllegalArgumentException for a connection that was never
     * bound.
     */
    private boolean flag;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(flag){
           this.unbindService(conn);
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // toolbar is assigned in onCreate, so this branch normally runs: it inflates the menu and
        // sets the fixed title.
        if (toolbar != null) {
            getMenuInflater().inflate(R.menu.code_pay, menu);
            restoreActionBar();
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_return) {
			finish();
			return true;
		}
        return super.onOptionsItemSelected(item);
    }
	
}
