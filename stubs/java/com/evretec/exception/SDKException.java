// Stands in for the POS terminal SDK's checked exception (codes are this stand-in's own).
package com.evretec.exception;

public class SDKException extends Exception {
    public static final int SDK_CMD_ERROR_PARAM = -1;
    public static final int TERMINAL_CMD_RSP_CODE_ERR_TIMEOUT = -2;
    public static final int TERMINAL_CMD_RSP_CODE_ERR_OTHER = -3;

    public final int code;

    public SDKException(int code) {
        super("SDK error " + code);
        this.code = code;
    }
}
