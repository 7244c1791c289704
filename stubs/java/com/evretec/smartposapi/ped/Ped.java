// Stands in for the terminal's PIN pad (PED): takes over the touch screen, lays out a keypad in random
// order, and encrypts with the working keys the terminal stand-in holds (Transfer.loadWorkKey; javax.crypto).
// While it holds the screen, TouchPinAsynTask reads the touches (Transfer.touch) within its PIN lengths and timeout.
package com.evretec.smartposapi.ped;

import com.evretec.command.Transfer;
import com.evretec.exception.SDKException;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Ped {
    private static final Ped self = new Ped();
    private String lengths = "|"; // PIN lengths allowed at takeover, as "|4|5|6|"
    int timeoutSec = 60;

    public static Ped getInstance() {
        return self;
    }

    public void releaseTouchScreen() throws SDKException {
    }

    public boolean takeoverTouchScreen(byte[] pinLengths, int timeoutSec, byte mode) {
        lengths = "|" + new String(pinLengths) + "|";
        this.timeoutSec = timeoutSec;
        Transfer.touches.clear();
        return true;
    }

    boolean allows(int pinLength) {
        return lengths.contains("|" + pinLength + "|");
    }

    // Keys "T|Z|left|top|right|bottom-..." come back with a digit on each number key (T = N): "N|7|left|...-".
    public byte[] touchScreenPinpad(byte mode, int keyNum, byte[] coords) {
        List<Integer> digits = new ArrayList<>(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9));
        Collections.shuffle(digits, new SecureRandom());
        StringBuilder sb = new StringBuilder();
        int n = 0;
        for (String key : new String(coords).split("-")) {
            String[] f = key.split("\\|");
            if (f[0].equals("N")) f[1] = String.valueOf(digits.get(n++ % 10));
            sb.append(String.join("|", f)).append('-');
        }
        return sb.toString().getBytes();
    }

    // DES (8-byte key) or 3DES (16/24) CBC encryption of whole blocks with working key wkey.
    public byte[] desEncByWKey(byte wkey, byte mode, byte alg, byte flag, byte[] data, byte[] iv, byte[] extra)
            throws SDKException {
        byte[] k = Transfer.workKeys.get(wkey & 0xFF);
        if (k == null) throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_OTHER);
        try {
            boolean des = k.length == 8;
            if (k.length == 16) { // K1 K2 -> K1 K2 K1
                k = Arrays.copyOf(k, 24);
                System.arraycopy(k, 0, k, 16, 8);
            }
            Cipher c = Cipher.getInstance(des ? "DES/CBC/NoPadding" : "DESede/CBC/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, des ? "DES" : "DESede"), new IvParameterSpec(iv));
            return c.doFinal(data);
        } catch (Exception e) {
            throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_OTHER);
        }
    }
}
