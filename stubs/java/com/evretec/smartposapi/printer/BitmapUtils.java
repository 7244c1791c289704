// Stands in for the POS terminal SDK's bitmap helper: scaling and 1-bpp rasterising for the 384-dot printer.
package com.evretec.smartposapi.printer;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BitmapUtils {
    private static final int ROW_BYTES = 48, BLOCK_ROWS = 32;

    // Scales keeping the aspect ratio so that width <= maxW and height <= maxH (0 = no limit).
    public static Bitmap ratio(Bitmap bmp, int maxW, int maxH) {
        float s = 1f;
        if (maxW > 0) s = Math.min(s, (float) maxW / bmp.getWidth());
        if (maxH > 0) s = Math.min(s, (float) maxH / bmp.getHeight());
        if (s >= 1f) return bmp;
        return Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * s)),
                Math.max(1, Math.round(bmp.getHeight() * s)), true);
    }

    // w x h dots of bmp placed at dot column offset, as blocks of up to 32 rows x 48 bytes, MSB = leftmost dot.
    public static byte[][] drawPxPonit(Bitmap bmp, int w, int h, int offset, boolean reverse) {
        int bw = Math.min(w, bmp.getWidth()), bh = Math.min(h, bmp.getHeight());
        int[] px = new int[bw * Math.max(bh, 0)];
        if (bw > 0 && bh > 0) bmp.getPixels(px, 0, bw, 0, 0, bw, bh);
        byte[][] blocks = new byte[(h + BLOCK_ROWS - 1) / BLOCK_ROWS][];
        for (int b = 0; b < blocks.length; b++) {
            int rows = Math.min(BLOCK_ROWS, h - b * BLOCK_ROWS);
            byte[] d = blocks[b] = new byte[rows * ROW_BYTES];
            for (int r = 0; r < rows; r++) {
                int y = b * BLOCK_ROWS + r;
                for (int x = 0; x < w && offset + x < ROW_BYTES * 8; x++) {
                    boolean black = false;
                    if (x < bw && y < bh) {
                        int c = px[y * bw + x];
                        int lum = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                        black = Color.alpha(c) >= 128 && lum < 128;
                    }
                    if (black != reverse) d[r * ROW_BYTES + (offset + x) / 8] |= 0x80 >> ((offset + x) % 8);
                }
            }
        }
        return blocks;
    }
}
