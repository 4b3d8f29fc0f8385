package com.pnsol.sdk.exception;

/** A call to the payment host failed; the message is shown to the user. */
public class ServiceCallException extends Exception {

    private static final long serialVersionUID = 1L;

    public ServiceCallException(String message) {
        super(message);
    }
}
