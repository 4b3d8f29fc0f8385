/*
 * A plain holder with getters only and no setters or constructor, so its values can come only from
 * a parser that writes fields by name, and the snake-case field names are therefore the JSON keys.
 * A key missing from the reply leaves its field null, or 0.0 for amount.
 */
package com.prilanor.distributor.models;

/* One balance (top-up) request that an agent sent to the distributor
 */
public class AgentBalanceRequestResponse {

    private String requestid;
    private String agent_email;
    private String agent_mobile;
    private String agency_name;
    private double amount;
    private String date;
    private String time;
    private String payment_mode;
    private String transid;
    private String bank_name;

    public String getRequestid() {
        return requestid;
    }

    public String getAgent_email() {
        return agent_email;
    }

    public String getAgent_mobile() {
        return agent_mobile;
    }

    public String getAgency_name() {
        return agency_name;
    }

    public double getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getPayment_mode() {
        return payment_mode;
    }

    public String getTransid() {
        return transid;
    }

    public String getBank_name() {
        return bank_name;
    }
}
