/*
 * Stand-in for com.gprinter.command.EscCommand of the Gprinter (佳博) Android SDK: builds an
 * ESC/POS byte stream. Only the commands the app calls; each appends the real ESC/POS bytes.
 */
package com.gprinter.command;

import java.nio.charset.Charset;
import java.util.Vector;

public class EscCommand {

    /** Text encoding of the printer's Chinese font. */
    private static final Charset CHARSET = Charset.forName("GB18030");

    public enum ENABLE {
        OFF(0), ON(1);

        private final int value;

        ENABLE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum FONT {
        FONTA(0), FONTB(1);

        private final int value;

        FONT(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum JUSTIFICATION {
        LEFT(0), CENTER(1), RIGHT(2);

        private final int value;

        JUSTIFICATION(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum HRI_POSITION {
        NO_PRINT(0), ABOVE(1), BELOW(2), ABOVE_AND_BELOW(3);

        private final int value;

        HRI_POSITION(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private final Vector<Byte> command = new Vector<Byte>(4096, 1024);

    public EscCommand() {
    }

    public Vector<Byte> getCommand() {
        return command;
    }

    private void add(int... bytes) {
        for (int b : bytes) {
            command.add(Byte.valueOf((byte) b));
        }
    }

    /** ESC a n: 0 left, 1 centre, 2 right. */
    public void addSelectJustification(JUSTIFICATION just) {
        add(0x1B, 0x61, just.getValue());
    }

    /**
     * ESC ! n: bit 0 font B, bit 3 emphasized, bit 4 double height, bit 5 double width,
     * bit 7 underline.
     */
    public void addSelectPrintModes(FONT font, ENABLE emphasized, ENABLE doubleHeight,
            ENABLE doubleWidth, ENABLE underline) {
        int n = font.getValue()
                | (emphasized.getValue() << 3)
                | (doubleHeight.getValue() << 4)
                | (doubleWidth.getValue() << 5)
                | (underline.getValue() << 7);
        add(0x1B, 0x21, n);
    }

    /** The text's bytes in the printer's Chinese encoding (GB18030, GBK for common characters). */
    public void addText(String text) {
        if (text == null) {
            return;
        }
        for (byte b : text.getBytes(CHARSET)) {
            command.add(Byte.valueOf(b));
        }
    }

    /** GS H n: where the human readable characters of a barcode go. */
    public void addSelectPrintingPositionForHRICharacters(HRI_POSITION position) {
        add(0x1D, 0x48, position.getValue());
    }

    /** GS h n: barcode height in dots. */
    public void addSetBarcodeHeight(byte height) {
        add(0x1D, 0x68, height & 0xFF);
    }

    /** GS w n: width of the barcode's narrowest module. */
    public void addSetBarcodeWidth(byte width) {
        add(0x1D, 0x77, width & 0xFF);
    }

    /**
     * GS k 73 n d1..dn: CODE128. The data starts with a code set selection ("{A", "{B" or "{C");
     * each char of content is one data byte (see genCodeC).
     */
    public void addCODE128(String content) {
        int n = Math.min(content.length(), 255);
        add(0x1D, 0x6B, 73, n);
        for (int i = 0; i < n; i++) {
            add(content.charAt(i));
        }
    }

    /**
     * CODE128 data for content: digits in pairs under code set C ("{C" then one value 0..99 per
     * pair), an odd last digit under code set B. Content that is not all digits goes whole under
     * code set B.
     */
    public String genCodeC(String content) {
        StringBuilder sb = new StringBuilder();
        if (content == null || content.length() == 0) {
            return sb.toString();
        }
        for (int i = 0; i < content.length(); i++) {
            char c = content.charAt(i);
            if (c < '0' || c > '9') {
                return sb.append("{B").append(content).toString();
            }
        }
        int pairs = content.length() / 2;
        if (pairs > 0) {
            sb.append("{C");
            for (int i = 0; i < pairs; i++) {
                int value = (content.charAt(2 * i) - '0') * 10 + (content.charAt(2 * i + 1) - '0');
                sb.append((char) value);
            }
        }
        if (content.length() % 2 == 1) {
            sb.append("{B").append(content.charAt(content.length() - 1));
        }
        return sb.toString();
    }

    /** ESC d n: print the buffer and feed n lines. */
    public void addPrintAndFeedLines(byte n) {
        add(0x1B, 0x64, n & 0xFF);
    }
}
