// Stands in for the POS terminal SDK's PIN pad exception (codes are this stand-in's own).
package com.evretec.exception;

public class PINPADException extends Exception {
    public static final int PINPAD_CODE_ERR_KEYIDX_INVALID = -1;
    public static final int PINPAD_CODE_ERR_PAN_ERROR = -2;
    public static final int PINPAD_CODE_ERR_KEY_LENGTH = -3;
    public static final int PINPAD_CODE_ERR_PARAM_ERROR = -4;
    public static final int PINPAD_CODE_ERR_OTHER = -5;

    public PINPADException(int code) {
        super("PIN pad error " + code);
    }
}
