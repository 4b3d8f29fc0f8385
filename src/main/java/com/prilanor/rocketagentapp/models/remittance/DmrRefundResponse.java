/*
 * Reply to Utility.processDMRRefund (task 471): a boolean outcome plus the server's message.
 */
package com.prilanor.rocketagentapp.models.remittance;

public class DmrRefundResponse {

    private boolean status;
    private String message;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
