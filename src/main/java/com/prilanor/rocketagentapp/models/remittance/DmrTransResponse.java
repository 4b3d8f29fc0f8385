/*
 * Plain data holder for the result of one transfer: a success flag, commission, balance, amount
 * charged, transaction id, amount sent and a message. The money fields are doubles and are stored
 * as given.
 */
package com.prilanor.rocketagentapp.models.remittance;

public class DmrTransResponse {
    /**
     * A boolean here, unlike the int status in DmrRemittanceResponse.
     */
    private boolean status;
    private double commission;
    private double balance;
    private double charged_amount;
    private String transid;
    private double trans_amount;
    private String message;

    /**
     * The getter is named getStatus even though the field is a boolean.
     */
    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public double getCommission() {
        return commission;
    }

    public void setCommission(double commission) {
        this.commission = commission;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public double getCharged_amount() {
        return charged_amount;
    }

    public void setCharged_amount(double charged_amount) {
        this.charged_amount = charged_amount;
    }

    public String getTransid() {
        return transid;
    }

    public void setTransid(String transid) {
        this.transid = transid;
    }

    public double getTrans_amount() {
        return trans_amount;
    }

    public void setTrans_amount(double trans_amount) {
        this.trans_amount = trans_amount;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
