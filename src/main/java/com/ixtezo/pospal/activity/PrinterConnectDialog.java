/*
 * One boolean array, indexed by port, holds the port states. onCreate seeds it from the intent,
 * refreshState overwrites it from the GpService, and the adapter reads it in every getView. The
 * service is bound in onCreate, and flag records that onServiceConnected ran so that onDestroy
 * knows to unbind. Every port call goes through mGpService, so taps only toast until it is
 * connected.
 */
package com.ixtezo.pospal.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gprinter.aidl.GpService;
import com.gprinter.command.GpCom;
import com.gprinter.io.GpDevice;
import com.ixtezo.pospal.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Printer port selection, shown as a dialog. It lists ports 0 to 4 with the states passed in
 * SettingActivity.CONNECT_STATUS. Tapping a free port offers the paired Bluetooth devices and opens
 * the chosen one on that port; tapping a connected port closes it. After each change, and once the
 * GpService is bound, the states are read again from getPrinterConnectStatus.
 */
public class PrinterConnectDialog extends Activity {

    /**
     * The service numbers ports 0 to 4, and the list shows them as ports 1 to 5.
     */
    private static final int PORT_COUNT = 5;

    private GpService mGpService = null;
    private PrinterServiceConnection conn = null;
    /**
     * Set once onServiceConnected runs and never cleared; onDestroy unbinds conn only when it is
     * true.
     */
    private boolean flag = false;
    /**
     * True means connected. Every entry starts false until the intent or the service sets it.
     */
    private boolean[] state = new boolean[PORT_COUNT];
    private BaseAdapter portAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_printer_connect);

        boolean[] passed = getIntent().getBooleanArrayExtra(SettingActivity.CONNECT_STATUS);
        if (passed != null) {
            // At most PORT_COUNT entries are copied. A shorter array leaves the remaining ports
            // false, and extra entries in a longer one are ignored.
            for (int i = 0; i < PORT_COUNT && i < passed.length; i++) {
                state[i] = passed[i];
            }
        }

        ListView printer_port_list = (ListView) findViewById(R.id.printer_port_list);
        portAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return PORT_COUNT;
            }

            @Override
            public Object getItem(int position) {
                return state[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_printer_port, parent, false);
                }
                TextView port_name = (TextView) convertView.findViewById(R.id.port_name);
                TextView port_state = (TextView) convertView.findViewById(R.id.port_state);
                // Position 0 is shown as port 1.
                port_name.setText("打印机端口" + (position + 1));
                if (state[position]) {
                    port_state.setText("已连接");
                    port_state.setTextColor(Color.rgb(0x43, 0xA0, 0x47));
                } else {
                    port_state.setText("未连接");
                    port_state.setTextColor(Color.GRAY);
                }
                return convertView;
            }
        };
        printer_port_list.setAdapter(portAdapter);
        printer_port_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mGpService is null until binding completes and again after the service
                // disconnects.
                if (mGpService == null) {
                    Toast.makeText(PrinterConnectDialog.this, "打印服务未连接", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A tap on a connected port closes it; a tap on a free port first asks which
                // device to use.
                if (state[position]) {
                    closePort(position);
                } else {
                    selectDevice(position);
                }
            }
        });

        conn = new PrinterServiceConnection();
        Intent intent = new Intent();
        intent.setAction("com.gprinter.aidl.GpPrintService");
        // Limiting the intent to this app's package means the bind resolves only to a print
        // service inside the app.
        intent.setPackage(getPackageName());
        bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (flag) {
            unbindService(conn);
        }
    }

    /**
     * Offers the paired Bluetooth devices for a free port. Bluetooth must be on and a device
     * paired; otherwise a toast says so.
     */
    private void selectDevice(final int port) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Toast.makeText(this, "本机不支持蓝牙", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            Toast.makeText(this, "请先打开蓝牙", Toast.LENGTH_SHORT).show();
            return;
        }
        Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
        if (bondedDevices == null || bondedDevices.isEmpty()) {
            Toast.makeText(this, "没有已配对的蓝牙设备", Toast.LENGTH_SHORT).show();
            return;
        }
        final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>(bondedDevices);
        String[] names = new String[devices.size()];
        for (int i = 0; i < devices.size(); i++) {
            String name = devices.get(i).getName();
            // Each entry is the name and address on two lines, or only the address when the name
            // is null. names and devices share the same order, so the chosen index maps back to
            // its device.
            names[i] = (name == null ? "" : name + "\n") + devices.get(i).getAddress();
        }
        new AlertDialog.Builder(this)
                .setTitle("选择蓝牙打印机")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // port is the row that was tapped; the chosen device's address is opened
                        // on it.
                        openPort(port, devices.get(which).getAddress());
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Opens the Bluetooth device on the port. A failure toasts the service's error text.
     */
    private void openPort(int port, String address) {
        try {
            int rel = mGpService.openPort(port, GpDevice.PORT_TYPE_BLUETOOTH, address, 0);
            // The int result is used as an index into GpCom.ERROR_CODE; any code other than
            // SUCCESS toasts its error text.
            GpCom.ERROR_CODE r = GpCom.ERROR_CODE.values()[rel];
            if (r != GpCom.ERROR_CODE.SUCCESS) {
                Toast.makeText(this, GpCom.getErrorText(r), Toast.LENGTH_SHORT).show();
            }
        } catch (RemoteException e) {
            // A remote failure is only logged; refreshState still runs and shows whatever the
            // service now reports.
            Log.e("ixtezo", String.valueOf(e.getMessage()));
        }
        // The shown state is always read back from the service, not set from the open result.
        refreshState();
    }

    private void closePort(int port) {
        try {
            mGpService.closePort(port);
        } catch (RemoteException e) {
            Log.e("ixtezo", String.valueOf(e.getMessage()));
        }
        // As with opening, the row shows what the service reports after the close, not what was
        // asked for.
        refreshState();
    }

    /**
     * Reads each port's state from the service, 3 meaning connected. A RemoteException leaves that
     * port's shown state as it was.
     */
    private void refreshState() {
        if (mGpService == null) {
            return;
        }
        for (int i = 0; i < PORT_COUNT; i++) {
            try {
                // A port shows as connected only when the service reports
                // GpDevice.STATE_CONNECTED; every other status shows as not connected.
                state[i] = mGpService.getPrinterConnectStatus(i) == GpDevice.STATE_CONNECTED;
            } catch (RemoteException e) {
                Log.e("ixtezo", String.valueOf(e.getMessage()));
            }
        }
        // One notify after the loop redraws all five rows at once.
        portAdapter.notifyDataSetChanged();
    }

    class PrinterServiceConnection implements ServiceConnection {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Taps toast again until the service reconnects; flag stays true, so onDestroy still
            // unbinds.
            mGpService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is wrapped as the AIDL GpService interface, and the service's own port
            // states then replace the ones passed in the intent.
            mGpService = GpService.Stub.asInterface(service);
            flag = true;
            refreshState();
        }
    }
}
