/*
 * Holds the single result code of a file write, fixed at construction, so a caller can tell
 * whether the write command succeeded.
 */
package com.newland.mtype.module.common.storage;

/** The outcome of a file write. */
public class WriteFileResult {
    /** Result codes. */
    public enum WriteFileResultCode {
        SUCCESS, CMD_WRITE_FAILED
    }

    private final WriteFileResultCode resultCode;

    public WriteFileResult(WriteFileResultCode resultCode) {
        this.resultCode = resultCode;
    }

    public WriteFileResultCode getResultCode() {
        return resultCode;
    }
}
