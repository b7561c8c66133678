/*
 * Builds the same merchant-copy receipt as a buffer of ESC/POS commands and sends it to a printer
 * service that is bound elsewhere and passed in. sendReceipt shows a toast and stops if no service
 * was given. Otherwise it accumulates text, print-mode and barcode commands in an EscCommand,
 * turns the byte vector into Base64, and sends it to printer 0. The returned integer is mapped to
 * a GpCom error code, and any result other than success is shown as a toast; remote call failures
 * are only logged.
 */
package com.ixtezo.pospal.util;

import android.app.Activity;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.gprinter.aidl.GpService;
import com.gprinter.command.EscCommand;
import com.gprinter.command.GpCom;
import com.ixtezo.pospal.KApplication;
import com.ixtezo.pospal.common.SysHelp;
import com.ixtezo.pospal.model.ChargeInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class PrintReceipt {
    private Activity activity = null;
    private GpService mGpService = null;

    public static Map<String, String> CODES = new HashMap<String, String>();
    static {
        CODES.put("0", "NUL");
        CODES.put("1", "L");
        CODES.put("2", "SOH");
        CODES.put("3", "STX");
        CODES.put("4", "ETX");
        CODES.put("5", "EOT");
        CODES.put("6", "ENQ");
        CODES.put("7", "ACK");
        CODES.put("8", "BEL");
        CODES.put("9", "BS");
    }

    public PrintReceipt(Activity activity, GpService mGpService) {
        this.activity = activity;
        this.mGpService = mGpService;
    }

    /**
     * Nothing is built or sent when the service reference is null; the toast uses the application
     * context rather than the activity itself.
     */
    public void sendReceipt(ChargeInfo chargeInfo) {
        if (mGpService == null) {
            Toast.makeText(activity.getApplicationContext(), "请先连接打印机", Toast.LENGTH_SHORT).show();
            return;
        }
        EscCommand esc = new EscCommand();
        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);// 设置打印居左
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON,
                EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);// 设置为倍高倍宽
        esc.addText("示例收银 ");

        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);// 取消倍高倍宽
        esc.addText("商户存根\n");
        esc.addText("---------------------------\n");
        esc.addText("商户编号：" + chargeInfo.getBUSI_ID() + "\n");
        esc.addText("终端编号：" + chargeInfo.getOP_IMEI() + "\n");
        esc.addText("商户名称：" + KApplication.getInstance().getCurrentUser().getBusiName() + "\n");
        esc.addText("操作员号：" + chargeInfo.getOP_NAME() + "\n");
        esc.addText("---------------------------\n");
        esc.addText("交易渠道：" + SysHelp.toChannelNameByType(chargeInfo.getPAYMENT_TERM()) + "\n");
        esc.addText("交易类型：" + SysHelp.getPayStatus(chargeInfo.getSTATE()) + "\n");
        esc.addText("日期/时间：");
        esc.addText(chargeInfo.getBEGIN_TIME() + "\n");
        esc.addText("订单号：" + chargeInfo.getOut_trade_no() + "\n");
        esc.addText("金额：\n");
        // The same float conversion as the other receipt: "1234" prints as 12.34, and a null or
        // non-numeric fee throws NumberFormatException out of this method.
        esc.addText("      RMB " + Float.parseFloat(chargeInfo.getTotal_fee()) / 100 + "\n");
        if (chargeInfo.getTradeFundBills() != null) {
            for (int i = 0; i < chargeInfo.getTradeFundBills().size(); i++) {
                // Only the first fund line gets the leading label, and a null list skips the whole
                // breakdown.
                if (i == 0) {
                    esc.addText("其中:" + chargeInfo.getTradeFundBills().get(i).getFund_channel()
                            + "  " + chargeInfo.getTradeFundBills().get(i).getAmount() + "元\n");
                } else {
                    esc.addText(chargeInfo.getTradeFundBills().get(i).getFund_channel()
                            + "  " + chargeInfo.getTradeFundBills().get(i).getAmount() + "元\n");
                }
            }
        }

        // 设置打印BarCode
        esc.addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.BELOW);// 设置条码可识别字符位置在条码下方
        esc.addSetBarcodeHeight((byte) 60);
        esc.addSetBarcodeWidth((byte) 1);// 设置条码单元宽度
        // The order number is passed through genCodeC before being added as a CODE128 barcode,
        // with its readable text printed below as set above.
        esc.addCODE128(esc.genCodeC(chargeInfo.getOut_trade_no()));
        esc.addText("-----------------------------\n");
        if (chargeInfo.getMerchantPara() != null && chargeInfo.getMerchantPara().length() > 0) {
            esc.addText("备注："+ chargeInfo.getMerchantPara());
        }
        // This feeds eight lines at the end, where the built-in printer version feeds three.
        esc.addPrintAndFeedLines((byte) 8);

        Vector<Byte> datas = esc.getCommand();
        // The vector holds boxed Bytes, so it is converted to a primitive array before Base64
        // encoding, because the service takes the command as a string.
        Byte[] bytes = datas.toArray(new Byte[datas.size()]);
        String str = Base64.encodeToString(CommonUtil.toPrimitive(bytes), Base64.DEFAULT);
        try {

            Log.d("receipt", "conn:" + mGpService);
            // These status queries are only logged, but they are remote calls too and can throw
            // the RemoteException caught below.
            Log.d("receipt", "conn:" + mGpService.queryPrinterStatus(0,10));
            Log.d("receipt", "conn:" + mGpService.getPrinterConnectStatus(0));
            int rel = mGpService.sendEscCommand(0, str);
            // rel is used as an ordinal of ERROR_CODE, so it must fall within the enum's range; a
            // value outside it throws ArrayIndexOutOfBoundsException, which the RemoteException
            // handler does not catch.
            GpCom.ERROR_CODE errorCode = GpCom.ERROR_CODE.values()[rel];
            Log.d("receipt", "rel:" + rel);
            if (errorCode != GpCom.ERROR_CODE.SUCCESS) {
                Toast.makeText(activity.getApplicationContext(),
                        GpCom.getErrorText(errorCode),
                        Toast.LENGTH_SHORT)
                        .show();

            }
        } catch (RemoteException e) {
            // String.valueOf makes a null exception message log as the text "null".
            Log.e("receipt", String.valueOf(e.getMessage()));
        }
    }
}
