/*
 * Stand-in for com.gprinter.io.GpDevice of the Gprinter (佳博) Android SDK: only the port type and
 * connection state constants used with GpService.openPort/getPrinterConnectStatus.
 */
package com.gprinter.io;

public class GpDevice {
    public static final int PORT_TYPE_BLUETOOTH = 4;

    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTED = 3;
}
