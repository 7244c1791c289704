// Stands in for the POS terminal SDK's file helper.
package com.evretec.smartposapi.system;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static byte[] readFile2Bytes(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean writeFileFromIS(String path, InputStream in, boolean append) {
        File f = new File(path);
        if (f.getParentFile() != null) f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f, append)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try { in.close(); } catch (IOException ignored) { }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    }
}
