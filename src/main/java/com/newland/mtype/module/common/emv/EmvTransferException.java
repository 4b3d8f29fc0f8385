package com.newland.mtype.module.common.emv;

/** The EMV transaction could not go on (a step refused, fallback, a bad configuration). */
public class EmvTransferException extends RuntimeException {
    public EmvTransferException(String msg) {
        super(msg);
    }

    public EmvTransferException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
