// Stand-in for the Sunmi built-in printer service (com.sunmi:printerlibrary's SunmiPrinterService, not served):
// binding hands out one service object that keeps what it is sent, so a run can read the printout back.
package com.sunmi.peripheral.printer;

import android.content.Context;

import java.io.ByteArrayOutputStream;

public class SunmiPrinterService {
    private static final SunmiPrinterService service = new SunmiPrinterService();
    private final StringBuilder text = new StringBuilder();
    private final ByteArrayOutputStream raw = new ByteArrayOutputStream();

    public static SunmiPrinterService bind(Context context) {
        return service;
    }

    public synchronized void sendRAWData(byte[] data) {
        raw.write(data, 0, data.length);
    }

    /**
     * The typeface and size are dropped here, while the Sunmi service prints the text with them.
     */
    public synchronized void printTextWithFont(String content, String typeface, float size) {
        text.append(content);
    }

    public synchronized void lineWrap(int n) {
        for (int i = 0; i < n; i++) text.append('\n');
    }

    // What was printed: the text and its line feeds, and the raw ESC/POS bytes.
    public synchronized String getText() {
        return text.toString();
    }

    public synchronized byte[] getRawData() {
        return raw.toByteArray();
    }
}
