package com.newland.mtype.module.common.pin;

/** An encrypted PIN block and its KSN (DUKPT). */
public class PinInputResult {
    private final byte[] pinBlock;
    private final byte[] ksn;

    public PinInputResult(byte[] pinBlock, byte[] ksn) {
        this.pinBlock = pinBlock;
        this.ksn = ksn;
    }

    public byte[] getPinBlock() {
        return pinBlock;
    }

    public byte[] getKsn() {
        return ksn;
    }
}
