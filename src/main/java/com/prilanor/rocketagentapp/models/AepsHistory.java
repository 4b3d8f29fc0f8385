/*
 * Holds one transaction history entry, with every value kept as a String; LaserAdapter reads these
 * values to fill one row.
 */
package com.prilanor.rocketagentapp.models;

public class AepsHistory {

    /**
     * Builds an empty entry whose fields stay null until the setters fill them.
     */
    public AepsHistory() {
    }

    private String txnRefNo;
    /**
     * LaserAdapter shows only the first 19 characters, so this must hold at least 19 characters.
     */
    private String txnDate;
    private String serviceText;
    /**
     * A value containing a minus is shown by LaserAdapter as a debit and anything else as a
     * credit.
     */
    private String reqAmount;
    private String balAfterTxn;

    public AepsHistory(String txnRefNo, String txnDate, String serviceText, String reqAmount, String balAfterTxn) {
        this.txnRefNo = txnRefNo;
        this.txnDate = txnDate;
        this.serviceText = serviceText;
        this.reqAmount = reqAmount;
        this.balAfterTxn = balAfterTxn;
    }

    public String getTxnRefNo() {
        return txnRefNo;
    }

    public void setTxnRefNo(String txnRefNo) {
        this.txnRefNo = txnRefNo;
    }

    public String getTxnDate() {
        return txnDate;
    }

    public void setTxnDate(String txnDate) {
        this.txnDate = txnDate;
    }

    public String getServiceText() {
        return serviceText;
    }

    public void setServiceText(String serviceText) {
        this.serviceText = serviceText;
    }

    public String getReqAmount() {
        return reqAmount;
    }

    public void setReqAmount(String reqAmount) {
        this.reqAmount = reqAmount;
    }

    public String getBalAfterTxn() {
        return balAfterTxn;
    }

    public void setBalAfterTxn(String balAfterTxn) {
        this.balAfterTxn = balAfterTxn;
    }
}
