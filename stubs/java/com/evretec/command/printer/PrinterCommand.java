// Stands in for the POS terminal's printer (its thermal mechanism behind the secure processor):
// a working printer with paper that keeps every block it is sent, for a run to read back or save as PNG.
package com.evretec.command.printer;

import com.evretec.exception.SDKException;
import com.evretec.smartposapi.printer.PrintRespCode;
import com.evretec.smartposapi.printer.PrinterParameter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class PrinterCommand {
    public static final int DOTS = 384;
    // Every block received, as { 6-byte header (BCD width, BCD height, 00 00), 1-bpp rows }.
    public static final List<byte[][]> RECEIVED = new ArrayList<byte[][]>();
    public static volatile int density = -1; // print density set (parameter type 7), -1 until set
    private static PrinterCommand instance;

    public static synchronized PrinterCommand getInstance() {
        if (instance == null) instance = new PrinterCommand();
        return instance;
    }

    public boolean initPrinter() {
        return true;
    }

    public PrintRespCode getPrinterStatus() {
        return PrintRespCode.Print_Success;
    }

    public PrintRespCode sendPrintData(byte cmd, byte mode, byte type, byte[] header, byte[] pv, byte[] data)
            throws SDKException {
        synchronized (RECEIVED) {
            RECEIVED.add(new byte[][] { header.clone(), data.clone() });
        }
        return PrintRespCode.Print_Success;
    }

    public boolean feedPaper(byte cmd, byte lines) {
        return true;
    }

    public PrintRespCode checkBlackmark() {
        return PrintRespCode.Print_Success;
    }

    public boolean setPrinterParameter(PrinterParameter parameter) {
        if (parameter.parameterType == 7) density = parameter.parameterNumber;
        return true;
    }

    public PrintRespCode printDimensionalBarCode(int type, int level, byte[] moduleWidth, int rows, byte[] content) {
        return PrintRespCode.Print_Success;
    }

    public boolean setFont(byte font) {
        return true;
    }

    // Writes everything received so far as one 384-dot-wide black-on-white PNG; false if nothing was received.
    public static boolean saveImage(File file) throws IOException {
        List<byte[][]> blocks;
        synchronized (RECEIVED) {
            blocks = new ArrayList<byte[][]>(RECEIVED);
        }
        int total = 0;
        for (byte[][] b : blocks) total += height(b[0]);
        if (total == 0) return false;
        BufferedImage img = new BufferedImage(DOTS, total, BufferedImage.TYPE_BYTE_BINARY);
        for (int y = 0; y < total; y++)
            for (int x = 0; x < DOTS; x++) img.setRGB(x, y, 0xFFFFFFFF);
        int top = 0;
        for (byte[][] b : blocks) {
            int h = height(b[0]);
            if (h == 0) continue;
            int rowBytes = b[1].length / h;
            for (int r = 0; r < h; r++)
                for (int x = 0; x < Math.min(rowBytes * 8, DOTS); x++)
                    if ((b[1][r * rowBytes + x / 8] & (0x80 >> (x % 8))) != 0) img.setRGB(x, top + r, 0xFF000000);
            top += h;
        }
        return ImageIO.write(img, "png", file);
    }

    private static int height(byte[] header) {
        return (header[2] >> 4 & 0xF) * 1000 + (header[2] & 0xF) * 100 + (header[3] >> 4 & 0xF) * 10 + (header[3] & 0xF);
    }
}
