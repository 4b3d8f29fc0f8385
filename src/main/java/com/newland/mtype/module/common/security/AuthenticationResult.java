/*
 * Immutable outcome of a SecurityModule authentication or key-generation call: a success or
 * failure code, the main data and optional additional data.
 */
package com.newland.mtype.module.common.security;

/** The outcome of an authentication step and the data the device returned. */
public class AuthenticationResult {
    /** Result codes. */
    public enum ResultCode {
        SUCCESS, FAILED
    }

    private final ResultCode resultCode;
    /**
     * Arrays are stored as passed, not copied.
     */
    private final byte[] data;
    private final byte[] additionalData;

    /**
     * With this constructor additionalData stays null, so callers should check it before use.
     */
    public AuthenticationResult(ResultCode resultCode, byte[] data) {
        this(resultCode, data, null);
    }

    public AuthenticationResult(ResultCode resultCode, byte[] data, byte[] additionalData) {
        this.resultCode = resultCode;
        this.data = data;
        this.additionalData = additionalData;
    }

    public ResultCode getResultCode() {
        return resultCode;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getAdditionalData() {
        return additionalData;
    }
}
