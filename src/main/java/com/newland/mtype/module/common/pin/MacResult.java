package com.newland.mtype.module.common.pin;

/** A MAC and the KSN it was computed under (DUKPT). */
public class MacResult {
    private final byte[] mac;
    private final byte[] ksn;

    public MacResult(byte[] mac, byte[] ksn) {
        this.mac = mac;
        this.ksn = ksn;
    }

    public byte[] getMac() {
        return mac;
    }

    public byte[] getKsn() {
        return ksn;
    }
}
