/*
 * Stand-in for com.gprinter.aidl.GpService of the Gprinter (佳博) Android SDK: the AIDL interface
 * of the printer service (com.gprinter.service.GpPrintService). Local binder only: asInterface
 * returns the service's own Stub; there is no cross-process proxy.
 */
package com.gprinter.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

public interface GpService extends IInterface {

    /**
     * Opens printer port PrinterId (0..4) to a device: PortType 4 is Bluetooth, DeviceName its
     * address. Returns an ERROR_CODE ordinal.
     */
    int openPort(int PrinterId, int PortType, String DeviceName, int PortNumber) throws RemoteException;

    void closePort(int PrinterId) throws RemoteException;

    /** 0 not connected, 3 connected. */
    int getPrinterConnectStatus(int PrinterId) throws RemoteException;

    /** GpCom.STATE_* bits; Timesout in milliseconds. */
    int queryPrinterStatus(int PrinterId, int Timesout) throws RemoteException;

    /** b64: the ESC/POS bytes, Base64 encoded. Returns an ERROR_CODE ordinal. */
    int sendEscCommand(int PrinterId, String b64) throws RemoteException;

    abstract class Stub extends Binder implements GpService {
        private static final String DESCRIPTOR = "com.gprinter.aidl.GpService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static GpService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof GpService) {
                return (GpService) iin;
            }
            Log.w("ixtezo", "GpService: not a local binder, no remote proxy in this stand-in");
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
