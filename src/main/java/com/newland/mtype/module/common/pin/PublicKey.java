package com.newland.mtype.module.common.pin;

/** An RSA public key of the device: modulus and exponent. */
public class PublicKey {
    private final byte[] pkModule;
    private final byte[] pkExponent;

    public PublicKey(byte[] pkModule, byte[] pkExponent) {
        this.pkModule = pkModule;
        this.pkExponent = pkExponent;
    }

    public byte[] getPkModule() {
        return pkModule;
    }

    public byte[] getPkExponent() {
        return pkExponent;
    }
}
