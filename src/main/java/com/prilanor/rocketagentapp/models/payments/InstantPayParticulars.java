package com.prilanor.rocketagentapp.models.payments;

/* Class responsible for mapping particulars of Instant Pay error response
 */
public class InstantPayParticulars {

    private   String dueamount;

    public InstantPayParticulars(String dueamount) {
        this.dueamount = dueamount;
    }

    public String getDueamount() {
        return dueamount;
    }

    public void setDueamount(String dueamount) {
        this.dueamount = dueamount;
    }
}
