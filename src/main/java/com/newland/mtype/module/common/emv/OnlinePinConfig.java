/*
 * Plain mutable holder of the settings for an online PIN entry, handed to
 * QPBOCModule.setOnlinePinConfig. Every field has a getter and a setter, and nothing is checked,
 * so unset fields keep Java defaults: null, 0 or false.
 */
package com.newland.mtype.module.common.emv;

import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKey;

/** How the EMV kernel asks for an online PIN: key, management type, padding, prompt, timeout (s), length. */
public class OnlinePinConfig {
    /**
     * A WorkingKey with bytes carries a host-supplied key encrypted under the main key of its
     * index; one with only an index names a key stored in the device (see
     * WorkingKey.isUsingOutWK).
     */
    private WorkingKey workingKey;
    /**
     * MKSK or DUKPT; with DUKPT the result comes with a KSN, as PinInputEvent and
     * EmvTransInfo.getKsn do.
     */
    private PinManageType pinManageType;
    private byte[] pinPadding;
    private String displayContent;
    private int timeout;
    /**
     * Only an upper bound on digits is held here; there is no minimum length field.
     */
    private int inputMaxLen;
    private boolean enterEnabled;

    public WorkingKey getWorkingKey() {
        return workingKey;
    }

    public void setWorkingKey(WorkingKey workingKey) {
        this.workingKey = workingKey;
    }

    public PinManageType getPinManageType() {
        return pinManageType;
    }

    public void setPinManageType(PinManageType pinManageType) {
        this.pinManageType = pinManageType;
    }

    public byte[] getPinPadding() {
        return pinPadding;
    }

    public void setPinPadding(byte[] pinPadding) {
        this.pinPadding = pinPadding;
    }

    public String getDisplayContent() {
        return displayContent;
    }

    public void setDisplayContent(String displayContent) {
        this.displayContent = displayContent;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getInputMaxLen() {
        return inputMaxLen;
    }

    public void setInputMaxLen(int inputMaxLen) {
        this.inputMaxLen = inputMaxLen;
    }

    public boolean isEnterEnabled() {
        return enterEnabled;
    }

    public void setEnterEnabled(boolean enterEnabled) {
        this.enterEnabled = enterEnabled;
    }
}
