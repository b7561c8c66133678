/*
 * Settings screen for the signed-in user. Three switches store the pay way, verify way and
 * Bluetooth printing value on the user object and save it through getDbHelper().updateUser, and
 * the Bluetooth switch also shows a row for choosing the printer port. onCreate binds
 * GpPrintService through PrinterServiceConnection, which keeps the remote GpService in mGpService.
 * getConnectState asks that service for the state of ports 0 to 4, and openPortDialogueClicked
 * hands those states to PrinterConnectDialog.
 */
package com.ixtezo.pospal.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gprinter.aidl.GpService;
import com.gprinter.io.GpDevice;
import com.gprinter.service.GpPrintService;
import com.ixtezo.pospal.R;
import com.ixtezo.pospal.common.CommonConstant;
import com.ixtezo.pospal.view.SwitchButton;

public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    // 连接状态
    public static final String CONNECT_STATUS = "connect.status";
    public static String EXTRA_DEVICE_ADDRESS = "device_address";
    public static final int REQUEST_CONNECT_DEVICE = 3;
    // 打开蓝牙
    public static final int REQUEST_ENABLE_BT = 2;
    /**
     * Null until onServiceConnected runs, and null again after onServiceDisconnected;
     * getConnectState checks it for null on each port.
     */
    private GpService mGpService = null;
    private PrinterServiceConnection conn = null;
    private boolean flag;
    private SwitchButton pay_switchButton;
    private SwitchButton verify_switchButton;
    private SwitchButton print_switchButton;
    private TextView user_login_name;
    private TextView user_name;
    private LinearLayout bluetoothSelect_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        initView();
        // The flag is set when bindService accepts the binding, before it completes. onDestroy
        // unbinds whenever it is set.
        flag = false;
        // initView runs first, so when printing is already on, GpPrintService has been started and
        // the main thread has waited a second before the bind is requested.
        connection();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (flag) {
            // unbindService with a connection that was never bound throws
            // IllegalArgumentException, so the call is guarded by flag.
            unbindService(conn);
        }
    }

    @Override
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setTitle("设置");
        toolbarTitle.setText("设置");
    }

    public void initView() {
        user_login_name = (TextView) findViewById(R.id.user_login_name);
        user_name = (TextView) findViewById(R.id.user_name);
        // The view named user_login_name shows the business name, and user_name shows the login
        // name.
        user_login_name.setText(getUser().getBusiName());
        user_name.setText(getUser().getLoginName());

        pay_switchButton = (SwitchButton) findViewById(R.id.pay_switchButton);
        verify_switchButton = (SwitchButton) findViewById(R.id.verify_switchButton);
        print_switchButton = (SwitchButton) findViewById(R.id.print_switchButton);

        bluetoothSelect_layout = (LinearLayout) findViewById(R.id.bluetoothSelect_layout);

        // A switch is on for SCAN_PAY, SCAN_VERIFY and BLUETOOTH_PRINT_OPEN. Any other value, null
        // included, leaves it off.
        if (CommonConstant.SCAN_PAY.equals(getUser().getPayWay())) {
            pay_switchButton.setChecked(true);
        }
        if (CommonConstant.SCAN_VERIFY.equals(getUser().getVerifyWay())) {
            verify_switchButton.setChecked(true);
        }
        if (CommonConstant.BLUETOOTH_PRINT_OPEN.equals(getUser().getBluetooth())) {
            print_switchButton.setChecked(true);
            bluetoothSelect_layout.setVisibility(View.VISIBLE);
            startService();
        }
        // Listeners are attached only after the stored values are applied, so the setChecked calls
        // above reach no listener and neither save the user nor start the service a second time.
        pay_switchButton.setOnCheckedChangeListener(this);
        verify_switchButton.setOnCheckedChangeListener(this);
        print_switchButton.setOnCheckedChangeListener(this);
    }

    /**
     * Starts GpPrintService with the framework's startService(Intent), which this no-argument
     * method overloads, then blocks the calling thread for one second. Both callers run on the
     * main thread, so the screen does not respond during that second; an interrupt cuts the wait
     * short and is only printed.
     */
    private void startService() {
        // 启动打印服务
        Intent i = new Intent(this, GpPrintService.class);
        startService(i);
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The two id checks are independent ifs, and a view with any other id does nothing.
        if (v.getId() == R.id.user_layout) {
            Intent intent = new Intent(this, AccountSettingActivity.class);
            startActivity(intent);
        }
        if (v.getId() == R.id.bluetoothSelect_layout) {
            openPortDialogueClicked();
        }
    }

    private void connection() {
        // 绑定服务
        conn = new PrinterServiceConnection();
        Intent intent = new Intent();
        // bindService needs an explicit intent; setPackage limits the action to this app's own
        // package, which meets that rule.
        intent.setAction("com.gprinter.aidl.GpPrintService");
        intent.setPackage(getPackageName());
        // BIND_AUTO_CREATE has the system create the service when it is not running, so the bind
        // works even if startService was never called.
        flag = bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    public void openPortDialogueClicked() {
        Log.d("ixtezo", "openPortConfigurationDialog ");
        Intent intent = new Intent(this, PrinterConnectDialog.class);
        // The states are a snapshot taken now; a port that connects later is not reflected in the
        // array the dialog receives under CONNECT_STATUS.
        boolean[] state = getConnectState();
        intent.putExtra(CONNECT_STATUS, state);
        startActivity(intent);
    }

    /**
     * Returns one flag for each port 0 to 4, true when the port is connected. While mGpService is
     * not connected every port is false. A RemoteException leaves that port false, and the loop
     * moves on to the next port.
     */
    public boolean[] getConnectState() {
        boolean[] state = new boolean[5];
        for (int i = 0; i < 5; i++) {
            state[i] = false;
        }
        for (int i = 0; i < 5; i++) {
            try {
                if (mGpService != null && mGpService.getPrinterConnectStatus(i) == GpDevice.STATE_CONNECTED) state[i] = true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return state;
    }

    /**
     * Each switch maps to one of two constants on the user. Example: turning the pay switch off
     * stores CODE_PAY as the pay way, and the whole user object is then written by updateUser.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Every callback ends with updateUser, even for an id not listed here.
        switch (buttonView.getId()) {
            case R.id.pay_switchButton:
                if (isChecked) {
                    getUser().setPayWay(CommonConstant.SCAN_PAY);
                } else {
                    getUser().setPayWay(CommonConstant.CODE_PAY);
                }
                break;
            case R.id.verify_switchButton:
                if (isChecked) {
                    getUser().setVerifyWay(CommonConstant.SCAN_VERIFY);
                } else {
                    getUser().setVerifyWay(CommonConstant.CODE_VERIFY);
                }
                break;
            case R.id.print_switchButton:
                if (isChecked) {
                    getUser().setBluetooth(CommonConstant.BLUETOOTH_PRINT_OPEN);
                    bluetoothSelect_layout.setVisibility(View.VISIBLE);
                    // Each switch-on starts the service and sleeps again. Switching off only hides
                    // the layout and stores BLUETOOTH_PRINT_CLOSE.
                    startService();
                } else {
                    getUser().setBluetooth(CommonConstant.BLUETOOTH_PRINT_CLOSE);
                    bluetoothSelect_layout.setVisibility(View.GONE);
                }
                break;
        }
        getDbHelper().updateUser(getUser());
    }

    /**
     * An inner class, so its callbacks write the activity's mGpService and flag directly; the
     * system calls them on the main thread, the same thread that runs getConnectState.
     */
    class PrinterServiceConnection implements ServiceConnection {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i("ServiceConnection", "onServiceDisconnected() called");
            mGpService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mGpService = GpService.Stub.asInterface(service);
            // If the service is restarted after its process dies, this runs again with a new
            // binder, which replaces mGpService.
            flag = true;
        }
    }


}
