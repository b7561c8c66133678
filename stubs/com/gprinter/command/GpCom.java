/*
 * Stand-in for com.gprinter.command.GpCom of the Gprinter (佳博) Android SDK: the result codes the
 * print service returns (as ordinals of ERROR_CODE) and their texts.
 */
package com.gprinter.command;

public class GpCom {

    /** queryPrinterStatus: no error. */
    public static final int STATE_NO_ERR = 0;
    /** queryPrinterStatus: the printer is offline (its port is not connected). */
    public static final int STATE_OFFLINE = 1;

    public enum ERROR_CODE {
        SUCCESS,
        FAILED,
        INVALID_DEVICE_PARAMETERS,
        DEVICE_ALREADY_OPEN,
        INVALID_PORT_NUMBER,
        INVALID_BLUETOOTH_ADDRESS,
        PORT_IS_NOT_OPEN
    }

    public static String getErrorText(ERROR_CODE errorCode) {
        switch (errorCode) {
            case SUCCESS:
                return "成功";
            case FAILED:
                return "失败";
            case INVALID_DEVICE_PARAMETERS:
                return "设备参数错误";
            case DEVICE_ALREADY_OPEN:
                return "端口已打开";
            case INVALID_PORT_NUMBER:
                return "端口号错误";
            case INVALID_BLUETOOTH_ADDRESS:
                return "蓝牙地址错误";
            case PORT_IS_NOT_OPEN:
                return "打印机未连接";
            default:
                return "未知错误";
        }
    }
}
