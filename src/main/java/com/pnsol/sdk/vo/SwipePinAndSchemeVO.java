/*
 * Extends BaseVO, so the session fields come along with the request. maskedPan, serviceCode and
 * terminalId have the same names as fields in HostRequest.
 */
package com.pnsol.sdk.vo;

import java.io.Serializable;

/** Asks the host whether a swiped card needs a PIN; the reply carries pinFlag. */
public class SwipePinAndSchemeVO extends BaseVO {

    private static final long serialVersionUID = 1L;

    private String maskedPan;
    private String serviceCode;
    private String terminalId;
    /**
     * Primitive, so a reply without the flag reads false, the same as a reply saying no PIN is
     * needed.
     */
    private boolean pinFlag;

    public String getMaskedPan() {
        return maskedPan;
    }

    public void setMaskedPan(String maskedPan) {
        this.maskedPan = maskedPan;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public boolean isPinFlag() {
        return pinFlag;
    }

    public void setPinFlag(boolean pinFlag) {
        this.pinFlag = pinFlag;
    }
}
