// Stands in for the POS terminal SDK printer enum FontLattice.
package com.evretec.smartposapi.printer;

public enum FontLattice {
    EIGHT, SIXTEEN, TWENTY_FOUR, THIRTY_TWO, FORTY_EIGHT
}
