/*
 * Holds one card-payment transaction: twelve text fields, three numeric amounts and a payment
 * method. MposAdapter reads the amount, date, card type, payment method, status, reference number
 * and settlement amount to fill a row.
 */
package com.prilanor.rocketagentapp.models;

public class MPosHistory {

    /**
     * Leaves every string null and every amount 0.0 until the setters fill them.
     */
    public MPosHistory() {
    }

    private String mposId;
    private String paymentId;
    /**
     * MposAdapter compares this exactly and case-sensitively with "Approved" to decide whether the
     * settlement amount is shown.
     */
    private String mposStatus;
    /**
     * Shown unchanged, unlike the AEPS date, which is cut to 19 characters.
     */
    private String dateTime;
    /**
     * Shown in the row after a "Ref: " label.
     */
    private String refNumber;
    private String transactionRrn;
    private String authId;
    /**
     * Shown in the row after a "Card Type: " label.
     */
    private String cardType;
    private String cardBrand;
    private String cardHolderName;
    private String transactionType;
    private String customerMobile;
    /**
     * Shown with a "Rs." prefix in Java's double text form, so 150 appears as "Rs.150.0".
     */
    private double amount;
    /**
     * Shown only when the status is "Approved"; for any other status the row hides it.
     */
    private double settlementAmount;
    /**
     * Stored here but not written to any view by MposAdapter.
     */
    private double commission;
    /**
     * The full constructor does not set this field, so it stays null until setPaymentMethod is
     * called.
     */
    private String paymentMethod;

    /**
     * Takes fifteen values in the same order as the fields, leaving out paymentMethod.
     */
    public MPosHistory(String mposId, String paymentId, String mposStatus, String dateTime, String refNumber, String transactionRrn, String authId, String cardType, String cardBrand, String cardHolderName, String transactionType, String customerMobile, double amount, double settlementAmount,double commission) {
        this.mposId = mposId;
        this.paymentId = paymentId;
        this.mposStatus = mposStatus;
        this.dateTime = dateTime;
        this.refNumber = refNumber;
        this.transactionRrn = transactionRrn;
        this.authId = authId;
        this.cardType = cardType;
        this.cardBrand = cardBrand;
        this.cardHolderName = cardHolderName;
        this.transactionType = transactionType;
        this.customerMobile = customerMobile;
        this.amount = amount;
        this.settlementAmount = settlementAmount;
        this.commission = commission;
    }

    public String getMposId() {
        return mposId;
    }

    public void setMposId(String mposId) {
        this.mposId = mposId;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public String getMposStatus() {
        return mposStatus;
    }

    public void setMposStatus(String mposStatus) {
        this.mposStatus = mposStatus;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getRefNumber() {
        return refNumber;
    }

    public void setRefNumber(String refNumber) {
        this.refNumber = refNumber;
    }

    public String getTransactionRrn() {
        return transactionRrn;
    }

    public void setTransactionRrn(String transactionRrn) {
        this.transactionRrn = transactionRrn;
    }

    public String getAuthId() {
        return authId;
    }

    public void setAuthId(String authId) {
        this.authId = authId;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardBrand() {
        return cardBrand;
    }

    public void setCardBrand(String cardBrand) {
        this.cardBrand = cardBrand;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public String getCustomerMobile() {
        return customerMobile;
    }

    public void setCustomerMobile(String customerMobile) {
        this.customerMobile = customerMobile;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getSettlementAmount() {
        return settlementAmount;
    }

    public void setSettlementAmount(double settlementAmount) {
        this.settlementAmount = settlementAmount;
    }

    public double getCommission() {
        return commission;
    }

    public void setCommission(double commission) {
        this.commission = commission;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }
}
