package com.example.edwingaleano.taquilla.utils;

// ESC/POS commands.
public class ESCUtil {
    private static final byte ESC = 0x1B, FS = 0x1C, LF = 0x0A;

    // ESC E n: emphasized (bold) on / off
    public static byte[] boldOn() {
        return new byte[]{ESC, 'E', 1};
    }

    public static byte[] boldOff() {
        return new byte[]{ESC, 'E', 0};
    }

    // ESC a n: centre / left justification
    public static byte[] alignCenter() {
        return new byte[]{ESC, 'a', 1};
    }

    public static byte[] alignLeft() {
        return new byte[]{ESC, 'a', 0};
    }

    // ESC - n: underline 1 dot thick / off
    public static byte[] underlineWithOneDotWidthOn() {
        return new byte[]{ESC, '-', 1};
    }

    public static byte[] underlineOff() {
        return new byte[]{ESC, '-', 0};
    }

    // FS . : leave double-byte (Kanji) mode, single-byte code pages apply
    public static byte[] singleByte() {
        return new byte[]{FS, '.'};
    }

    // FS & : enter double-byte (Kanji) mode
    public static byte[] singleByteOff() {
        return new byte[]{FS, '&'};
    }

    // ESC t n: select single-byte code page n
    public static byte[] setCodeSystemSingle(byte charset) {
        return new byte[]{ESC, 't', charset};
    }

    // FS C n: select double-byte code system n
    public static byte[] setCodeSystem(byte charset) {
        return new byte[]{FS, 'C', charset};
    }

    // n line feeds
    public static byte[] nextLine(int lineNum) {
        byte[] result = new byte[lineNum];
        java.util.Arrays.fill(result, LF);
        return result;
    }
}
