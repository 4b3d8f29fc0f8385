package com.pnsol.sdk.exception;

/** A fault in the APDU reader path, naming the class and method where it happened. */
public class MiuraException extends Exception {

    private static final long serialVersionUID = 1L;

    public MiuraException(String className, String method, String message) {
        super(className + "." + method + ": " + message);
    }
}
