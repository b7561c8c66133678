/*
 * Stand-in for com.landicorp.android.eptapi.device.Printer of the Landi (联迪) terminal SDK: the
 * terminal's built-in printer. A print job is a Progress: its added steps, then its own doPrint,
 * run against the printer by start(), then onFinish(error). No paper: the printed text and barcodes
 * of the last job are kept (getPrintedText, getPrintedBarCodes) and logged.
 */
package com.landicorp.android.eptapi.device;

import android.util.Log;

import com.landicorp.android.eptapi.DeviceService;
import com.landicorp.android.eptapi.exception.RequestException;

import java.util.ArrayList;
import java.util.List;

public class Printer {

    public static final int ERROR_NONE = 0;

    private static String printedText = null;
    private static List<String> printedBarCodes = new ArrayList<String>();

    private final StringBuilder text = new StringBuilder();
    private final List<String> barCodes = new ArrayList<String>();
    private int hzScale = Format.HZ_SC1x1;
    private int hzSize = Format.HZ_DOT24x24;
    private boolean autoTrunc = false;
    private int mode = 0;

    private Printer() {
    }

    /** One piece of a print job. */
    public static abstract class Step {
        public abstract void doPrint(Printer printer) throws Exception;
    }

    /** A print job: the added steps, then doPrint, then onFinish with 0 or a printer status. */
    public static abstract class Progress extends Step {
        private final List<Step> steps = new ArrayList<Step>();

        public void addStep(Step step) {
            steps.add(step);
        }

        /**
         * Runs the job. Refused while the device service is not logged in. A step that throws
         * ends the job: what it printed before stays, onFinish is not called.
         */
        public void start() throws RequestException {
            if (!DeviceService.isLogin()) {
                throw new RequestException("device service not logged in");
            }
            Printer printer = new Printer();
            try {
                for (Step step : steps) {
                    step.doPrint(printer);
                }
                doPrint(printer);
            } catch (Exception e) {
                Log.e("ixtezo", "Printer: job ended by " + e);
                printer.endJob();
                return;
            }
            printer.endJob();
            onFinish(ERROR_NONE);
        }

        public abstract void onFinish(int error);

        public abstract void onCrash();
    }

    /** Character format of the following text. */
    public static class Format {
        public static final int HZ_SC1x1 = 0;
        public static final int HZ_SC1x2 = 1;
        public static final int HZ_DOT24x24 = 24;

        private int hzScale = HZ_SC1x1;
        private int hzSize = HZ_DOT24x24;

        public void setHzScale(int hzScale) {
            this.hzScale = hzScale;
        }

        public void setHzSize(int hzSize) {
            this.hzSize = hzSize;
        }
    }

    /** Copies the format's values: later changes to the Format take effect only when set again. */
    public void setFormat(Format format) {
        hzScale = format.hzScale;
        hzSize = format.hzSize;
    }

    public void setAutoTrunc(boolean autoTrunc) {
        this.autoTrunc = autoTrunc;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void printText(String s) {
        text.append(s);
    }

    public void printBarCode(String content) {
        barCodes.add(content);
    }

    public void feedLine(int lines) {
        for (int i = 0; i < lines; i++) {
            text.append('\n');
        }
    }

    private void endJob() {
        synchronized (Printer.class) {
            printedText = text.toString();
            printedBarCodes = new ArrayList<String>(barCodes);
        }
        Log.d("ixtezo", "Printer: printed (mode " + mode + ", autoTrunc " + autoTrunc + ", barcodes "
                + barCodes + "):\n" + text);
    }

    /** Test hook: the text of the last print job, or null when none ran. */
    public static synchronized String getPrintedText() {
        return printedText;
    }

    /** Test hook: the barcode contents of the last print job. */
    public static synchronized List<String> getPrintedBarCodes() {
        return new ArrayList<String>(printedBarCodes);
    }

    /** Test hook: forgets the last job (static state outlives a test). */
    public static synchronized void reset() {
        printedText = null;
        printedBarCodes = new ArrayList<String>();
    }
}
