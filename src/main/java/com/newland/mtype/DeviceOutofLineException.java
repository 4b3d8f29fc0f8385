package com.newland.mtype;

/** The device is not connected (any more). */
public class DeviceOutofLineException extends RuntimeException {
    public DeviceOutofLineException(String msg) {
        super(msg);
    }
}
