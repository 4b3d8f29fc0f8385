/*
 * A read-only history row filled by field name; unlike most models here the names are camel-case,
 * so the reply's keys must be too. amount and commission default to 0.0 when absent, and dateTime
 * stays unparsed text.
 */
package com.prilanor.rocketagentapp.models.payments;

/* One InstantPay payment in the history of a payment service
 */
public class PaymentHistory {

    private String paymentId;
    private String paymentStatus;
    private String serviceProvider;
    private String dateTime;
    private String number;
    private double amount;
    private double commission;

    public String getPaymentId() {
        return paymentId;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public String getServiceProvider() {
        return serviceProvider;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getNumber() {
        return number;
    }

    public double getAmount() {
        return amount;
    }

    public double getCommission() {
        return commission;
    }
}
