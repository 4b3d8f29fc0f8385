package com.newland.mtype.module.common.storage;

/** The outcome of a file read: result code, length read and the data. */
public class ReadFileResult {
    /** Result codes. */
    public enum ReadFileResultCode {
        SUCCESS, CMD_READFILE_FAILED
    }

    private final ReadFileResultCode resultCode;
    private final int length;
    private final byte[] data;

    public ReadFileResult(ReadFileResultCode resultCode, int length, byte[] data) {
        this.resultCode = resultCode;
        this.length = length;
        this.data = data;
    }

    public ReadFileResultCode getResultCode() {
        return resultCode;
    }

    public int getLength() {
        return length;
    }

    public byte[] getData() {
        return data;
    }
}
