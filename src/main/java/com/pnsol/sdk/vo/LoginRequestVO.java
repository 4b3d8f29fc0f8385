/*
 * Extends BaseVO, so the activation request inherits userId, token and serverTime. It adds its own
 * merchantId, separate from the one TransactionVO carries, which callHost fills from preferences.
 * No hashing happens here: keyHash is sent exactly as set. It declares its own serialVersionUID
 * because each serializable class in a hierarchy has its own.
 */
package com.pnsol.sdk.vo;

import java.io.Serializable;

/** SDK activation: the merchant key (hashed), activation id and installation; the reply carries the session (userId, token, merchantId). */
public class LoginRequestVO extends BaseVO {

    private static final long serialVersionUID = 1L;

    private String activationId;
    private String keyHash;
    private String installationId;
    private String osVersion;
    private String merchantId;

    public String getActivationId() {
        return activationId;
    }

    public void setActivationId(String activationId) {
        this.activationId = activationId;
    }

    public String getKeyHash() {
        return keyHash;
    }

    public void setKeyHash(String keyHash) {
        this.keyHash = keyHash;
    }

    public String getInstallationId() {
        return installationId;
    }

    public void setInstallationId(String installationId) {
        this.installationId = installationId;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }
}
