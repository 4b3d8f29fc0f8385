/*
 * Superclass of LoginRequestVO, SwipePinAndSchemeVO and TransactionVO. For a TransactionVO,
 * PaymentInitialization.callHost sets userId and token from saved preferences just before posting.
 * userId and serverTime are primitive longs, so either one reads 0 when absent.
 */
package com.pnsol.sdk.vo;

import java.io.Serializable;

/** Fields every host request carries (the session), and the host time reply. */
public class BaseVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private long userId;
    private String token;
    private long serverTime;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }
}
