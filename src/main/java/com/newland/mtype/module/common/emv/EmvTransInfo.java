package com.newland.mtype.module.common.emv;

import com.newland.mtype.tlv.TLVPackage;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * What the EMV kernel reports after a step: the step's result code, the card's data and the other
 * tags it returned (external package). Fields are filled by tag, see {@link EmvTagRef}.
 */
public class EmvTransInfo {
    private Integer executeRslt;
    private byte[] errorcode;
    private String cardNo;
    private byte[] track_2_eqv_data;
    private String cardSequenceNumber;
    private String cardExpirationDate;
    private String interface_device_serial_number;
    private byte[] scriptExecuteRslt;
    private byte[] ksn;
    private byte[] onLinePin;
    private byte[] pboc_55_DATA;
    private TLVPackage externalPackage;

    public EmvTransInfo() {
    }

    /** The tags whose values the fields of the class hold. */
    public static Set<Integer> getRelativeTags(Class<?> clazz) {
        return new LinkedHashSet<Integer>(EmvTagRef.getTagRefs(clazz).keySet());
    }

    public Set<Integer> getRelativeTags() {
        return getRelativeTags(getClass());
    }

    public Integer getExecuteRslt() {
        return executeRslt;
    }

    /** Four bytes, least significant first. */
    public byte[] getErrorcode() {
        return errorcode;
    }

    public String getCardNo() {
        return cardNo;
    }

    public byte[] getTrack_2_eqv_data() {
        return track_2_eqv_data;
    }

    public String getCardSequenceNumber() {
        return cardSequenceNumber;
    }

    public String getCardExpirationDate() {
        return cardExpirationDate;
    }

    public String getInterface_device_serial_number() {
        return interface_device_serial_number;
    }

    public byte[] getScriptExecuteRslt() {
        return scriptExecuteRslt;
    }

    /** The PIN KSN (10 bytes) followed by the data KSN (10 bytes). */
    public byte[] getKsn() {
        return ksn;
    }

    public byte[] getOnLinePin() {
        return onLinePin;
    }

    public byte[] getPboc_55_DATA() {
        return pboc_55_DATA;
    }

    public TLVPackage getExternalPackage() {
        return externalPackage;
    }

    public void setExternalPackage(TLVPackage externalPackage) {
        this.externalPackage = externalPackage;
    }
}
