/*
 * Prints a merchant-copy payment receipt for one ChargeInfo on the terminal's built-in printer.
 * The constructor stores the activity and charge, then registers a setup step on the shared
 * Progress before any print can be launched. startPrint starts that Progress, whose doPrint lays
 * out the title, merchant and transaction lines, the amount, the fund breakdown, a barcode and an
 * optional remark. onFinish reports success or a described status code as a toast through
 * displayPrinterInfo. A failed start and a service crash both go to onDeviceServiceCrash, an empty
 * hook that subclasses can override.
 */
package com.ixtezo.pospal.util;

import android.app.Activity;
import android.widget.Toast;

import com.landicorp.android.eptapi.device.Printer;
import com.landicorp.android.eptapi.exception.RequestException;
import com.ixtezo.pospal.KApplication;
import com.ixtezo.pospal.common.SysHelp;
import com.ixtezo.pospal.model.ChargeInfo;

public class LiandiPrintReceipt {

    private Activity activity = null;
    /**
     * Read only inside doPrint, so it must be non-null by the time the Progress runs; the
     * constructor is the only place that sets it.
     */
    ChargeInfo chargeInfo;
    /**
     * Built at field initialisation, so it already exists when the constructor body adds its setup
     * step; each receipt object owns one Progress.
     */
    private Printer.Progress progress = new Printer.Progress() {

        @Override
        public void doPrint(Printer printer) throws Exception {
            Printer.Format format = new Printer.Format();
            // The title uses a 1x2 scale; the same Format object is changed back to 1x1 below, and
            // setFormat has to be called again for that change to take effect.
            format.setHzScale(Printer.Format.HZ_SC1x2);
            format.setHzSize(Printer.Format.HZ_DOT24x24);
            printer.setFormat(format);
            // The title has no trailing newline, so the next label follows it on the same line at
            // normal scale.
            printer.printText("示例收银 ");

            format.setHzScale(Printer.Format.HZ_SC1x1);
            format.setHzSize(Printer.Format.HZ_DOT24x24);
            printer.setFormat(format);
            printer.printText("商户存根\n");
            printer.printText("---------------------------\n");
            printer.printText("商户编号：" + chargeInfo.getBUSI_ID() + "\n");
            printer.printText("终端编号：" + chargeInfo.getOP_IMEI() + "\n");
            // The merchant name comes from the application's current user rather than from
            // chargeInfo, so a logged-in user must exist when printing.
            printer.printText("商户名称：" + KApplication.getInstance().getCurrentUser().getBusiName() + "\n");
            printer.printText("操作员号：" + chargeInfo.getOP_NAME() + "\n");
            printer.printText("---------------------------\n");
            printer.printText("交易渠道：" + SysHelp.toChannelNameByType(chargeInfo.getPAYMENT_TERM()) + "\n");
            printer.printText("交易类型：" + SysHelp.getPayStatus(chargeInfo.getSTATE()) + "\n");
            printer.printText("日期/时间：");
            printer.printText(chargeInfo.getBEGIN_TIME() + "\n");
            printer.printText("订单号：" + chargeInfo.getOut_trade_no() + "\n");
            printer.printText("金额：\n");
            // The fee string is parsed and divided by 100 as a float, so "1234" prints as "RMB
            // 12.34" and "100" as "RMB 1.0"; a null or non-numeric fee throws out of doPrint.
            printer.printText("      RMB " + Float.parseFloat(chargeInfo.getTotal_fee()) / 100 + "\n");
            if (chargeInfo.getTradeFundBills() != null) {
                for (int i = 0; i < chargeInfo.getTradeFundBills().size(); i++) {
                    // Only the first fund line carries the leading label, and later lines print
                    // bare beneath it; a null or empty list prints nothing here.
                    if (i == 0) {
                        printer.printText("其中:" + chargeInfo.getTradeFundBills().get(i).getFund_channel()
                                + "  " + chargeInfo.getTradeFundBills().get(i).getAmount() + "元\n");
                    } else {
                        printer.printText(chargeInfo.getTradeFundBills().get(i).getFund_channel()
                                + "  " + chargeInfo.getTradeFundBills().get(i).getAmount() + "元\n");
                    }
                }
            }
            // The same order number printed as text above is also encoded as a barcode.
            printer.printBarCode(chargeInfo.getOut_trade_no());

            printer.printText("-----------------------------\n");

            // The remark is printed only when it is non-null and non-empty; it has no newline of
            // its own, and the three-line feed that follows advances the paper past it.
            if (chargeInfo.getMerchantPara() != null && chargeInfo.getMerchantPara().length() > 0) {
                printer.printText("备注：" + chargeInfo.getMerchantPara());
            }
            printer.feedLine(3);
        }

        @Override
        public void onCrash() {
            // Forwarded to the same hook that startPrint uses when starting fails.
            onDeviceServiceCrash();
        }

        @Override
        public void onFinish(int error) {
            // Any value but ERROR_NONE is a printer status code, described by getErrorDescription.
            if (error == Printer.ERROR_NONE) {
                displayPrinterInfo("PRINT SUCCESS END ");
            } else {
                displayPrinterInfo("PRINT ERR - " + getErrorDescription(error));
            }
        }

        // Maps printer status codes to English text; any code not listed falls to the default, so
        // 999 becomes "unknown error (999)".
        public String getErrorDescription(int error) {
            String errorDescription;
            switch (error) {
                case 240:
                    errorDescription = "Paper-out, the operation is invalid this time";
                    break;
                case 242:
                    errorDescription = "Hardware fault, can not find HP signal";
                    break;

                case 243:
                    errorDescription = "Overheat";
                    break;

                case 245:
                    errorDescription = "The operation buffer mode position is out of range";
                    break;

                case 244:
                    errorDescription = "Paper-out, permit the latter operation";
                    break;

                case 251:
                    errorDescription = "The printer core fault (too fast or too slow)";
                    break;

                case 246:
                    errorDescription = "Black mark not found";
                    break;

                case 248:
                    errorDescription = "Black label detection to black signal";
                    break;

                case 252:
                    errorDescription = "Automatic positioning did not find the alignment position, the paper back to its original position";
                    break;

                case 224:
                    errorDescription = "Printer head lift";
                    break;

                case 230:
                    errorDescription = "The printer power is open";
                    break;

                case 227:
                    errorDescription = "Low temperature protect";
                    break;

                case 225:
                    errorDescription = "Low voltage protect";
                    break;

                case 247:
                    errorDescription = "The printer is busy";
                    break;

                case 238:
                    errorDescription = "paper got jammed";
                    break;
                default:
                    errorDescription = "unknown error (" + error + ")";
                    break;
            }
            return errorDescription;
        }
    };

    /**
     * Starting can throw RequestException, which is logged and handled the same way as a device
     * service crash.
     */
    public void startPrint() {
        try {
            progress.start();
        } catch (RequestException e) {
            e.printStackTrace();
            onDeviceServiceCrash();
        }
    }

    /**
     * Intentionally empty; subclasses override it to react to a crash or a failed start.
     */
    protected void onDeviceServiceCrash() {

    }

    /**
     * Uses the activity passed to the constructor as the toast context.
     */
    protected void displayPrinterInfo(String info) {
        Toast.makeText(activity, info, Toast.LENGTH_LONG).show();
    }

    public LiandiPrintReceipt(Activity activity, ChargeInfo chargeInfo) {
        this.activity = activity;
        this.chargeInfo = chargeInfo;
        // This setup step is added once per object, so every print run on this Progress uses
        // auto-truncation and the given mode.
        progress.addStep(new Printer.Step() {

            @Override
            public void doPrint(Printer printer) throws Exception {
                printer.setAutoTrunc(true);
                printer.setMode(1);
            }
        });
    }
}
