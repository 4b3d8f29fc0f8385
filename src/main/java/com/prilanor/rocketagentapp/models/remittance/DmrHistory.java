/*
 * A read-only row filled by field name, so each name, camel-case (vendorTxn) or snake-case
 * (payee_no), is the exact reply key. status is plain text here, unlike the boolean in
 * DmrRefundResponse, and amount and commission are 0.0 when absent.
 */
package com.prilanor.rocketagentapp.models.remittance;

/* One DMR fund transfer in the remittance history
 */
public class DmrHistory {

    private String id;
    private String vendorTxn;
    private String payee_no;
    private String payee_name;
    private String payee_account;
    private String payee_bank;
    private String datetime;
    private double amount;
    private double commission;
    private String status;
    /**
     * Null when the reply leaves it out, so display code must allow for that.
     */
    private String bank_reference_number;

    public String getId() {
        return id;
    }

    public String getVendorTxn() {
        return vendorTxn;
    }

    public String getPayee_no() {
        return payee_no;
    }

    public String getPayee_name() {
        return payee_name;
    }

    public String getPayee_account() {
        return payee_account;
    }

    public String getPayee_bank() {
        return payee_bank;
    }

    public String getDatetime() {
        return datetime;
    }

    public double getAmount() {
        return amount;
    }

    public double getCommission() {
        return commission;
    }

    public String getStatus() {
        return status;
    }

    public String getBank_reference_number() {
        return bank_reference_number;
    }
}
