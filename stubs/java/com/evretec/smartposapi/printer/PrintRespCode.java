// Stands in for the POS terminal SDK printer enum PrintRespCode.
package com.evretec.smartposapi.printer;

public enum PrintRespCode {
    Print_Success, Printer_Busy, Printer_Fail, Printer_NO_TTF, Printer_PaperLack, Printer_Bitmap_TooWide, Print_NO_CONTENT, print_Unknow
}
