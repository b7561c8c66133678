/*
 * Stand-in for com.gprinter.service.GpPrintService of the Gprinter (佳博) Android SDK: the bound
 * service that drives the receipt printers on ports 0..4. No printer is reached: opening a port
 * marks it connected, and a job sent to a connected port is kept as that port's last job and
 * logged as text. Port states are static, so they outlive a rebinding within the process.
 */
package com.gprinter.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import com.gprinter.aidl.GpService;
import com.gprinter.command.GpCom;
import com.gprinter.io.GpDevice;

import java.nio.charset.Charset;

public class GpPrintService extends Service {

    public static final int MAX_PRINTER_CNT = 5;
    private static final int STATE_NONE = GpDevice.STATE_NONE;
    private static final int STATE_CONNECTED = GpDevice.STATE_CONNECTED;
    private static final int PORT_TYPE_BLUETOOTH = GpDevice.PORT_TYPE_BLUETOOTH;

    private static final int[] states = new int[MAX_PRINTER_CNT];
    private static final String[] devices = new String[MAX_PRINTER_CNT];
    private static final byte[][] lastJobs = new byte[MAX_PRINTER_CNT][];

    private final GpService.Stub binder = new GpService.Stub() {

        @Override
        public int openPort(int PrinterId, int PortType, String DeviceName, int PortNumber) {
            synchronized (states) {
                if (PrinterId < 0 || PrinterId >= MAX_PRINTER_CNT) {
                    return GpCom.ERROR_CODE.INVALID_PORT_NUMBER.ordinal();
                }
                if (states[PrinterId] == STATE_CONNECTED) {
                    return GpCom.ERROR_CODE.DEVICE_ALREADY_OPEN.ordinal();
                }
                if (PortType != PORT_TYPE_BLUETOOTH) {
                    return GpCom.ERROR_CODE.INVALID_DEVICE_PARAMETERS.ordinal();
                }
                if (DeviceName == null || !BluetoothAdapter.checkBluetoothAddress(DeviceName)) {
                    return GpCom.ERROR_CODE.INVALID_BLUETOOTH_ADDRESS.ordinal();
                }
                states[PrinterId] = STATE_CONNECTED;
                devices[PrinterId] = DeviceName;
                Log.d("ixtezo", "GpPrintService: port " + PrinterId + " connected to " + DeviceName);
                return GpCom.ERROR_CODE.SUCCESS.ordinal();
            }
        }

        @Override
        public void closePort(int PrinterId) {
            synchronized (states) {
                if (PrinterId < 0 || PrinterId >= MAX_PRINTER_CNT) {
                    return;
                }
                states[PrinterId] = STATE_NONE;
                devices[PrinterId] = null;
                Log.d("ixtezo", "GpPrintService: port " + PrinterId + " closed");
            }
        }

        @Override
        public int getPrinterConnectStatus(int PrinterId) {
            synchronized (states) {
                if (PrinterId < 0 || PrinterId >= MAX_PRINTER_CNT) {
                    return STATE_NONE;
                }
                return states[PrinterId];
            }
        }

        @Override
        public int queryPrinterStatus(int PrinterId, int Timesout) {
            return getPrinterConnectStatus(PrinterId) == STATE_CONNECTED
                    ? GpCom.STATE_NO_ERR : GpCom.STATE_OFFLINE;
        }

        @Override
        public int sendEscCommand(int PrinterId, String b64) {
            synchronized (states) {
                if (PrinterId < 0 || PrinterId >= MAX_PRINTER_CNT) {
                    return GpCom.ERROR_CODE.INVALID_PORT_NUMBER.ordinal();
                }
                if (states[PrinterId] != STATE_CONNECTED) {
                    return GpCom.ERROR_CODE.PORT_IS_NOT_OPEN.ordinal();
                }
                byte[] data;
                try {
                    data = Base64.decode(b64, Base64.DEFAULT);
                } catch (IllegalArgumentException e) {
                    return GpCom.ERROR_CODE.INVALID_DEVICE_PARAMETERS.ordinal();
                }
                lastJobs[PrinterId] = data;
                Log.d("ixtezo", "GpPrintService: port " + PrinterId + " (" + devices[PrinterId]
                        + ") printed " + data.length + " bytes:\n" + asText(data));
                return GpCom.ERROR_CODE.SUCCESS.ordinal();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** The job's bytes read as printer text (GB18030). */
    public static String asText(byte[] data) {
        return data == null ? null : new String(data, Charset.forName("GB18030"));
    }

    /** Test hook: the bytes of the last job sent to a connected port, or null. */
    public static byte[] lastJob(int port) {
        synchronized (states) {
            return lastJobs[port] == null ? null : lastJobs[port].clone();
        }
    }

    /** Test hook: the last job of a port read as text (ESC/POS control bytes included), or null. */
    public static String lastJobText(int port) {
        return asText(lastJob(port));
    }

    /** Test hook: the address a port was opened with, or null when it is not connected. */
    public static String connectedDevice(int port) {
        synchronized (states) {
            return devices[port];
        }
    }

    /** Test hook: closes every port and forgets the jobs (static state outlives a test). */
    public static void reset() {
        synchronized (states) {
            for (int i = 0; i < MAX_PRINTER_CNT; i++) {
                states[i] = STATE_NONE;
                devices[i] = null;
                lastJobs[i] = null;
            }
        }
    }
}
