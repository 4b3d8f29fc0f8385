package com.newland.mtype.module.common.emv;

/** An EMV step ended with a result the transaction cannot handle. */
public class ProcessEmvStepException extends RuntimeException {
    private final int code;

    public ProcessEmvStepException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
