// Stands in for the POS terminal SDK's printable text entity.
package com.evretec.smartposapi.printer;

public class TextEntity {
    public String text;
    public FontLattice fontsize;
    public FontLattice engfontsize;
    public FontType chnFontType = FontType.DEFAULT;
    public FontType engFontType = FontType.DEFAULT;
    public Align align;
    public boolean isBoldFont;
    public boolean isUnderLined;
    public boolean newline = true;
    public float multipleWidth = 1;
    public float multipleHeight = 1;
    public float engMultipeWidth = -1; // -1: follow multipleWidth
    public float engMultipeHeight = -1;
    public int offset;

    public TextEntity() {
    }

    public TextEntity(String text, FontLattice fontsize, boolean isBoldFont, Align align) {
        this.text = text;
        this.fontsize = fontsize;
        this.isBoldFont = isBoldFont;
        this.align = align;
    }
}
