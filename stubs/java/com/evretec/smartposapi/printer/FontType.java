// Stands in for the POS terminal SDK printer enum FontType.
package com.evretec.smartposapi.printer;

public enum FontType {
    SIMKAI, SIMSUM, FZZDX, DEFAULT, MSGOTHIC
}
