// Stands in for the POS terminal SDK printer enum Align.
package com.evretec.smartposapi.printer;

public enum Align {
    LEFT, CENTER, RIGHT
}
