package com.pnsol.sdk.miura.errorHandling;

/** A collected error: what caused it and the throwable. */
public final class Errors {

    private final String cause;
    private final Throwable error;

    public Errors(String cause, Throwable error) {
        this.cause = cause;
        this.error = error;
    }

    public String getCause() {
        return cause;
    }

    public Throwable getError() {
        return error;
    }
}
