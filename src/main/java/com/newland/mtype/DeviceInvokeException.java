package com.newland.mtype;

/** The device answered a command with an error code other than success. */
public class DeviceInvokeException extends RuntimeException {
    private final String code;

    public DeviceInvokeException(String code, String msg) {
        super(msg);
        this.code = code;
    }

    public DeviceInvokeException(String msg) {
        this(null, msg);
    }

    /** The device's error code, or null when not given. */
    public String getCode() {
        return code;
    }
}
