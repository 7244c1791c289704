package com.example.edwingaleano.taquilla.utils;

import android.content.Context;

import com.sunmi.peripheral.printer.SunmiPrinterService;

// Prints on the terminal's built-in printer through the Sunmi printer service.
public class SunmiPrintHelper {
    private static final SunmiPrintHelper helper = new SunmiPrintHelper();
    private SunmiPrinterService sunmiPrinterService;

    public static SunmiPrintHelper getInstance() {
        return helper;
    }

    public void initSunmiPrinterService(Context context) {
        sunmiPrinterService = SunmiPrinterService.bind(context);
    }

    public void printText(String content, float size, boolean isBold, boolean isUnderLine, String typeface) {
        if (sunmiPrinterService == null) {
            return;
        }
        sunmiPrinterService.sendRAWData(isBold ? ESCUtil.boldOn() : ESCUtil.boldOff());
        sunmiPrinterService.sendRAWData(isUnderLine ? ESCUtil.underlineWithOneDotWidthOn() : ESCUtil.underlineOff());
        sunmiPrinterService.printTextWithFont(content, typeface, size);
    }

    public void feedPaper() {
        if (sunmiPrinterService == null) {
            return;
        }
        sunmiPrinterService.lineWrap(3);
    }
}
