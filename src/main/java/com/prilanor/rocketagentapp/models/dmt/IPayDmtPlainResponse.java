package com.prilanor.rocketagentapp.models.dmt;

/* An InstantPay DMT reply without data: only its status code and status text.
 */
public class IPayDmtPlainResponse extends IPayDmtResponse {

    private String statuscode;
    private String status;

    public String getStatus() {
        return status;
    }

    public boolean isRemitterNotFound() {
        return "RNF".equals(statuscode);
    }
}
