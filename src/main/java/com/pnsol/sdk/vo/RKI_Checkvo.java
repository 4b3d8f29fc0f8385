/*
 * Unlike the other request beans, this class does not extend BaseVO. It therefore declares its own
 * token and a userID field (not userId), and it has no setUserId. One object serves both
 * directions: rsaPublicKey and terminalID go out, and responseCode and digitalEnvelope come back.
 * The key and the envelope are held as Strings, and nothing in this class encodes or decodes them.
 */
package com.pnsol.sdk.vo;

import java.io.Serializable;

/** Remote key injection: the reader's RSA public key out, the DUKPT key envelope back. */
public class RKI_Checkvo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String rsaPublicKey;
    private String terminalID;
    private String token;
    private long userID;
    private String responseCode;
    private String digitalEnvelope;

    public String getRsaPublicKey() {
        return rsaPublicKey;
    }

    public void setRsaPublicKey(String rsaPublicKey) {
        this.rsaPublicKey = rsaPublicKey;
    }

    public String getTerminalID() {
        return terminalID;
    }

    public void setTerminalID(String terminalID) {
        this.terminalID = terminalID;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getUserID() {
        return userID;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getDigitalEnvelope() {
        return digitalEnvelope;
    }

    public void setDigitalEnvelope(String digitalEnvelope) {
        this.digitalEnvelope = digitalEnvelope;
    }
}
