/*
 * JsonUtils.parseResponse fills this from the host's reply body when
 * PaymentInitialization.callHost gets HTTP 200. It is then handed to the app as the object of a
 * SUCCESS (1018) message. Any field the reply leaves out reads null, 0 or false.
 */
package com.pnsol.sdk.vo;

import java.io.Serializable;

/** The payment host's reply to a transaction. */
public class HostResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A String, the same type as ResponseCodeEnum.getCode(), so a code keeps any leading zero.
     */
    private String responseCode;
    /**
     * A long, while the transactionId beside it is a String; an absent paymentId reads 0.
     */
    private long paymentId;
    private String transactionId;
    private boolean pinVerifiedFlag;
    /**
     * Stored by reference in both directions: the getter returns the held array, so changes the
     * app makes to it alter this object.
     */
    private byte[] ICCData;
    /**
     * The getter getAID gives the JavaBeans property name AID, not aID; TSI, TVR and RRN work the
     * same way, while getAIDName gives AIDName.
     */
    private String AID;
    private String AIDName;
    private String TSI;
    private String TVR;
    private String printData;
    private String cardHolderName;
    private String amount;
    private String RRN;

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public long getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(long paymentId) {
        this.paymentId = paymentId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public boolean isPinVerifiedFlag() {
        return pinVerifiedFlag;
    }

    public void setPinVerifiedFlag(boolean pinVerifiedFlag) {
        this.pinVerifiedFlag = pinVerifiedFlag;
    }

    public byte[] getICCData() {
        return ICCData;
    }

    public void setICCData(byte[] ICCData) {
        this.ICCData = ICCData;
    }

    public String getAID() {
        return AID;
    }

    public void setAID(String AID) {
        this.AID = AID;
    }

    public String getAIDName() {
        return AIDName;
    }

    public void setAIDName(String AIDName) {
        this.AIDName = AIDName;
    }

    public String getTSI() {
        return TSI;
    }

    public void setTSI(String TSI) {
        this.TSI = TSI;
    }

    public String getTVR() {
        return TVR;
    }

    public void setTVR(String TVR) {
        this.TVR = TVR;
    }

    public String getPrintData() {
        return printData;
    }

    public void setPrintData(String printData) {
        this.printData = printData;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getRRN() {
        return RRN;
    }

    public void setRRN(String RRN) {
        this.RRN = RRN;
    }
}
