package com.newland.mtypex.core.request;

/**
 * What a request's class annotation says: the 2-byte command code and the reply class.
 */
public class RequestInfo {
    private final byte[] cmdCode;
    private final Class<?> responseClass;

    public RequestInfo(byte[] cmdCode, Class<?> responseClass) {
        this.cmdCode = cmdCode;
        this.responseClass = responseClass;
    }

    public byte[] getCmdCode() {
        return cmdCode;
    }

    public Class<?> getResponseClass() {
        return responseClass;
    }
}
