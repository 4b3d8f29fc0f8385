/*
 * Plain data holder for one payee: identity, account and IFSC, the MMID and mobile, verification
 * flag, linked DmrBank, IMPS limit, chosen payment mode and a message. Setters store values as
 * given, with no checks.
 */
package com.prilanor.rocketagentapp.models.remittance;

public class DmrPayee {
    private String payee_id;
    private String name;
    private String account_number;
    private String ifsc;
    /**
     * Defaults to the string "3" unless set otherwise.
     */
    private String recipient_type = "3";
    private String mmid;
    private String mobile;
    /**
     * Starts false until set.
     */
    private boolean verified;
    /**
     * Keeps a reference to a DmrBank object, not a copy of its fields.
     */
    private DmrBank associated_bank;
    /**
     * Defaults to 5000 and is held as a double.
     */
    private double imps_max_amount = 5000;
    /**
     * A plain string, not a DmrBank.PAYMENT_MODE value.
     */
    private String payment_mode;
    private String message;

    public String getPayee_id() {
        return payee_id;
    }

    public void setPayee_id(String payee_id) {
        this.payee_id = payee_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAccount_number() {
        return account_number;
    }

    public void setAccount_number(String account_number) {
        this.account_number = account_number;
    }

    public String getIfsc() {
        return ifsc;
    }

    public void setIfsc(String ifsc) {
        this.ifsc = ifsc;
    }

    public String getMmid() {
        return mmid;
    }

    public void setMmid(String mmid) {
        this.mmid = mmid;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getRecipient_type() {
        return recipient_type;
    }

    public void setRecipient_type(String recipient_type) {
        this.recipient_type = recipient_type;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public DmrBank getAssociated_bank() {
        return associated_bank;
    }

    public void setAssociated_bank(DmrBank associated_bank) {
        this.associated_bank = associated_bank;
    }

    public double getImps_max_amount() {
        return imps_max_amount;
    }

    public void setImps_max_amount(double imps_max_amount) {
        this.imps_max_amount = imps_max_amount;
    }

    public String getPayment_mode() {
        return payment_mode;
    }

    public void setPayment_mode(String payment_mode) {
        this.payment_mode = payment_mode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
