/*
 * Extends DmrRemittanceResponse with a nested DmrParentResponse payload, a customer-verified flag
 * and the customer's transaction limit.
 */
package com.prilanor.rocketagentapp.models.remittance;

public class DmrResponse extends DmrRemittanceResponse {
    private DmrParentResponse data;
    private boolean customerVerified;
    /**
     * Held as a string, so any arithmetic on the limit needs parsing first, and text that is not a
     * number will fail there.
     */
    private String customer_trans_limit;

    public DmrParentResponse getData() {
        return data;
    }

    public void setData(DmrParentResponse data) {
        this.data = data;
    }

    public boolean isCustomerVerified() {
        return customerVerified;
    }

    public void setCustomerVerified(boolean customerVerified) {
        this.customerVerified = customerVerified;
    }


    public String getCustomer_trans_limit() {
        return customer_trans_limit;
    }

    public void setCustomer_trans_limit(String customer_trans_limit) {
        this.customer_trans_limit = customer_trans_limit;
    }
}
