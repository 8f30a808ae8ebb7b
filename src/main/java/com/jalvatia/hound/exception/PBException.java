/*
 * Checked exception carrying a numeric error code, such as one of the negative constants here.
 * toString shows only that code.
 */
package com.jalvatia.hound.exception;

public class PBException extends Exception {
    public static final int NETWORK_ERROR = -300;
    public static final int STATE_ERROR = -400;
    public static final int RETURN_NULL = -500;
    public static final int LESS_THAN_SDK_VERSION = -700;

    private int errorCode;

    public PBException(int error_code) {
        this.errorCode = error_code;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "[PBException]  errorCode:" + this.errorCode;
    }

}
