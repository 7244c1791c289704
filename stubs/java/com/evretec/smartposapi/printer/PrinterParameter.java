// Stands in for the POS terminal SDK's printer parameter holder (type 7 = density).
package com.evretec.smartposapi.printer;

public class PrinterParameter {
    public int parameterType;
    public int parameterNumber;
}
