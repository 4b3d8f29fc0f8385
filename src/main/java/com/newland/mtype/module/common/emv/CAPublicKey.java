/*
 * Immutable CA public key entry. It is added with EmvModule.addCAPublicKey under a RID and looked
 * up by that RID plus this index. The algorithm indicators are held as ints and the key parts as
 * byte arrays. In EMV the checksum is a hash over the RID, index, modulus and exponent, used to
 * verify the key. Arrays are stored and returned by reference.
 */
package com.newland.mtype.module.common.emv;

/** A certification authority public key of a card scheme (RID); expiry as YYMMDD digits. */
public class CAPublicKey {
    private final int index;
    private final int hashAlg;
    private final int pkAlg;
    private final byte[] modulus;
    private final byte[] exponent;
    private final byte[] checksum;
    private final String expiry;

    public CAPublicKey(int index, int hashAlg, int pkAlg, byte[] modulus, byte[] exponent, byte[] checksum, String expiry) {
        this.index = index;
        this.hashAlg = hashAlg;
        this.pkAlg = pkAlg;
        this.modulus = modulus;
        this.exponent = exponent;
        this.checksum = checksum;
        this.expiry = expiry;
    }

    public int getIndex() {
        return index;
    }

    public int getHashAlg() {
        return hashAlg;
    }

    public int getPkAlg() {
        return pkAlg;
    }

    public byte[] getModulus() {
        return modulus;
    }

    public byte[] getExponent() {
        return exponent;
    }

    public byte[] getChecksum() {
        return checksum;
    }

    public String getExpiry() {
        return expiry;
    }
}
