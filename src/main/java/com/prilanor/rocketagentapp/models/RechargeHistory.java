/*
 * Plain data holder for one recharge record. It keeps string identifiers, status, type, operator,
 * timestamp and number, plus three double money values. There is a no-argument constructor, a full
 * constructor taking every field in declaration order, and a getter and setter per field.
 * RechargeListAdapter reads the operator, number, date, amount, commission, id and status to fill
 * a row.
 */
package com.prilanor.rocketagentapp.models;

public class RechargeHistory {

    private String rechargeId;
    private String rechargeStatus;
    private String rechargeType;
    private String operatorName;
    /**
     * Kept as text and shown as is; nothing here parses it or checks its format.
     */
    private String dateTime;
    private String number;
    /**
     * Money values are doubles, so amounts such as 0.1 are not held exactly, and any display must
     * format them.
     */
    private double amount;
    private double amountDeducted;
    private double commission;

    /**
     * Leaves every string null and every amount 0.0, for callers that fill the record through its
     * setters.
     */
    public RechargeHistory() {

    }

    /**
     * Arguments follow field order, and the three doubles come last. Swapping amount,
     * amountDeducted and commission at a call site still compiles, so check the order.
     */
    public RechargeHistory(String rechargeId, String rechargeStatus, String rechargeType, String operatorName, String dateTime, String number, double amount, double amountDeducted, double commission) {
        this.rechargeId = rechargeId;
        this.rechargeStatus = rechargeStatus;
        this.rechargeType = rechargeType;
        this.operatorName = operatorName;
        this.dateTime = dateTime;
        this.number = number;
        this.amount = amount;
        this.amountDeducted = amountDeducted;
        this.commission = commission;
    }

    public String getRechargeId() {
        return rechargeId;
    }

    public void setRechargeId(String rechargeId) {
        this.rechargeId = rechargeId;
    }

    public String getRechargeStatus() {
        return rechargeStatus;
    }

    public void setRechargeStatus(String rechargeStatus) {
        this.rechargeStatus = rechargeStatus;
    }

    public String getRechargeType() {
        return rechargeType;
    }

    public void setRechargeType(String rechargeType) {
        this.rechargeType = rechargeType;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getAmountDeducted() {
        return amountDeducted;
    }

    public void setAmountDeducted(double amountDeducted) {
        this.amountDeducted = amountDeducted;
    }

    public double getCommission() {
        return commission;
    }

    public void setCommission(double commission) {
        this.commission = commission;
    }
}
