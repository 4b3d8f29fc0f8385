/*
 * Checked exception that carries an int error code together with its message, and optionally a
 * cause. The code is fixed at construction.
 */
package com.newland.mtype;

/** A device failure with its error code. */
public class DeviceException extends Exception {
    private final int code;

    public DeviceException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public DeviceException(int code, String msg, Throwable cause) {
        super(msg, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
