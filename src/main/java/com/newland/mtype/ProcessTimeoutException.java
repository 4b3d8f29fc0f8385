package com.newland.mtype;

/** The device reported that the user did not act in time. */
public class ProcessTimeoutException extends RuntimeException {
    public ProcessTimeoutException(String msg) {
        super(msg);
    }
}
