package com.newland.mtype.module.common.emv;

/** Which EMV tags the device returns encrypted (cipher) and which in plain, with the algorithm and key index. */
public class PBOCEncryConfig {
    private String cipherTag;
    private String plainTag;
    private String encryptAlgorithm;
    private int keyIndex;

    public String getCipherTag() {
        return cipherTag;
    }

    public void setCipherTag(String cipherTag) {
        this.cipherTag = cipherTag;
    }

    public String getPlainTag() {
        return plainTag;
    }

    public void setPlainTag(String plainTag) {
        this.plainTag = plainTag;
    }

    public String getEncryptAlgorithm() {
        return encryptAlgorithm;
    }

    public void setEncryptAlgorithm(String encryptAlgorithm) {
        this.encryptAlgorithm = encryptAlgorithm;
    }

    public int getKeyIndex() {
        return keyIndex;
    }

    public void setKeyIndex(int keyIndex) {
        this.keyIndex = keyIndex;
    }
}
