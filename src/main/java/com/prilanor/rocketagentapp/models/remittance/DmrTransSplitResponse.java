/*
 * Collects the results of a transfer split into several parts: one DmrTransResponse per part, plus
 * an overall status and message.
 */
package com.prilanor.rocketagentapp.models.remittance;

public class DmrTransSplitResponse {
    private DmrTransResponse[] dmrTransResponse;
    private boolean transStatus;
    private String transMessage;

    public DmrTransResponse[] getDmrTransResponse() {
        return dmrTransResponse;
    }

    public void setDmrTransResponse(DmrTransResponse[] dmrTransResponse) {
        this.dmrTransResponse = dmrTransResponse;
    }

    public boolean isTransStatus() {
        return transStatus;
    }

    public void setTransStatus(boolean transStatus) {
        this.transStatus = transStatus;
    }

    public String getTransMessage() {
        return transMessage;
    }

    public void setTransMessage(String transMessage) {
        this.transMessage = transMessage;
    }

    /**
     * Creates noOfTrans empty slots that the caller must fill one by one; a negative count throws
     * NegativeArraySizeException.
     */
    public DmrTransSplitResponse(int noOfTrans) {
        dmrTransResponse = new DmrTransResponse[noOfTrans];
    }

    /**
     * Leaves the array null until setDmrTransResponse is called.
     */
    public DmrTransSplitResponse() {

    }
}
