// Stands in for the POS terminal SDK's barcode/QR helper; encodes with zxing and draws the BitMatrix.
package com.evretec.smartposapi.printer;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public class GraphicsCodeUtils {
    public static Bitmap CreateOneDCode(String content, int w, int h, BarcodeFormat format) {
        return encode(content, format, w, h, null);
    }

    // level 0..3 = QR error correction L, M, Q, H.
    public static Bitmap Create2DCode(String content, BarcodeFormat format, int w, int h, int level) {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        if (format == BarcodeFormat.QR_CODE) {
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, new ErrorCorrectionLevel[] { ErrorCorrectionLevel.L,
                    ErrorCorrectionLevel.M, ErrorCorrectionLevel.Q, ErrorCorrectionLevel.H }[Math.max(0, Math.min(3, level))]);
        }
        return encode(content, format, w, h, hints);
    }

    public static Bitmap generateQRCode(String content, int w, int h) {
        return Create2DCode(content, BarcodeFormat.QR_CODE, w, h, 1);
    }

    private static Bitmap encode(String content, BarcodeFormat format, int w, int h, Map<EncodeHintType, ?> hints) {
        BitMatrix m;
        try {
            m = new MultiFormatWriter().encode(content, format, w, h, hints);
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        }
        int[] px = new int[m.getWidth() * m.getHeight()];
        for (int y = 0; y < m.getHeight(); y++)
            for (int x = 0; x < m.getWidth(); x++) px[y * m.getWidth() + x] = m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
        Bitmap bmp = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        bmp.setPixels(px, 0, m.getWidth(), 0, 0, m.getWidth(), m.getHeight());
        return bmp;
    }
}
