package com.pnsol.sdk.exception;

/** A fault of the phone or of its Bluetooth link (identity, files, hashing, amounts). */
public class DeviceException extends Exception {

    private static final long serialVersionUID = 1L;

    public DeviceException(String message) {
        super(message);
    }
}
