/*
 * A mutable bean with no validation: each setter stores its argument as given, and unset fields
 * read null or false. It is Serializable and travels inside TransactionVO as hostRequest, so every
 * field type must itself be serializable. Card data sits here as strings, with ICC data as raw
 * bytes.
 */
package com.pnsol.sdk.miura.request;

import java.io.Serializable;

/** Card data of a transaction sent to the payment host. */
public class HostRequest implements Serializable {

    /**
     * Fixed at 1 so Java serialization still accepts objects written before a compatible field
     * change; changing it makes earlier streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Amounts are Strings, so their format (decimals, separator) is whatever the caller sets;
     * nothing in this class parses or checks them.
     */
    private String amount;
    private String ksn;
    private String track1;
    private String track2;
    /**
     * The getter is isEMVTransaction, so the JavaBeans property name stays EMVTransaction, because
     * a name whose first two letters are capitals is not decapitalised.
     */
    private boolean EMVTransaction;
    private String terminalId;
    private String serviceCode;
    private String cardExpireDate;
    private String cashbackAmount;
    private String maskedPan;
    /**
     * Primitive flags such as this one default to false, so a request built without calling the
     * setter reads as not approved.
     */
    private boolean transactionApproved;
    /**
     * A String rather than a boolean: it reads null until set, and nothing here limits which text
     * it holds.
     */
    private String isFallbackTransaction;
    /**
     * The setter keeps the caller's array itself, not a copy, so later writes to that array change
     * what this object holds and sends.
     */
    private byte[] iccData;
    private String pinData;
    private String pinKsn;
    private boolean pinVerifiedFlag;
    private boolean swipeTransaction;
    private boolean terminalDeclined;
    private boolean cardRemovedFromSlotFlag;
    private String maskedTrack;
    /**
     * Accessed through getTC and setTC; as with EMVTransaction, the property name stays TC.
     */
    private String TC;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getKsn() {
        return ksn;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    public String getTrack1() {
        return track1;
    }

    public void setTrack1(String track1) {
        this.track1 = track1;
    }

    public String getTrack2() {
        return track2;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public boolean isEMVTransaction() {
        return EMVTransaction;
    }

    public void setEMVTransaction(boolean EMVTransaction) {
        this.EMVTransaction = EMVTransaction;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public String getCardExpireDate() {
        return cardExpireDate;
    }

    public void setCardExpireDate(String cardExpireDate) {
        this.cardExpireDate = cardExpireDate;
    }

    public String getCashbackAmount() {
        return cashbackAmount;
    }

    public void setCashbackAmount(String cashbackAmount) {
        this.cashbackAmount = cashbackAmount;
    }

    public String getMaskedPan() {
        return maskedPan;
    }

    public void setMaskedPan(String maskedPan) {
        this.maskedPan = maskedPan;
    }

    public boolean isTransactionApproved() {
        return transactionApproved;
    }

    public void setTransactionApproved(boolean transactionApproved) {
        this.transactionApproved = transactionApproved;
    }

    public String getIsFallbackTransaction() {
        return isFallbackTransaction;
    }

    public void setIsFallbackTransaction(String isFallbackTransaction) {
        this.isFallbackTransaction = isFallbackTransaction;
    }

    public byte[] getIccData() {
        return iccData;
    }

    public void setIccData(byte[] iccData) {
        this.iccData = iccData;
    }

    public String getPinData() {
        return pinData;
    }

    public void setPinData(String pinData) {
        this.pinData = pinData;
    }

    public String getPinKsn() {
        return pinKsn;
    }

    public void setPinKsn(String pinKsn) {
        this.pinKsn = pinKsn;
    }

    public boolean isPinVerifiedFlag() {
        return pinVerifiedFlag;
    }

    public void setPinVerifiedFlag(boolean pinVerifiedFlag) {
        this.pinVerifiedFlag = pinVerifiedFlag;
    }

    public boolean isSwipeTransaction() {
        return swipeTransaction;
    }

    public void setSwipeTransaction(boolean swipeTransaction) {
        this.swipeTransaction = swipeTransaction;
    }

    public boolean isTerminalDeclined() {
        return terminalDeclined;
    }

    public void setTerminalDeclined(boolean terminalDeclined) {
        this.terminalDeclined = terminalDeclined;
    }

    public boolean isCardRemovedFromSlotFlag() {
        return cardRemovedFromSlotFlag;
    }

    public void setCardRemovedFromSlotFlag(boolean cardRemovedFromSlotFlag) {
        this.cardRemovedFromSlotFlag = cardRemovedFromSlotFlag;
    }

    public String getMaskedTrack() {
        return maskedTrack;
    }

    public void setMaskedTrack(String maskedTrack) {
        this.maskedTrack = maskedTrack;
    }

    public String getTC() {
        return TC;
    }

    public void setTC(String TC) {
        this.TC = TC;
    }
}
