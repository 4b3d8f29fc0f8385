/*
 * Holds an Instant Pay error reply: an error code, its description, and an InstantPayParticulars
 * object carrying the due amount.
 */
package com.prilanor.rocketagentapp.models.payments;

/* Class responsible for mapping Instant Pay error response
 */
public class ErrorInstantPay {

    private String ipay_errorcode;
    private String ipay_errordesc;
    private InstantPayParticulars particulars;

    /**
     * The accessors keep the lowercase ipay_ prefix right after get and set, so callers must use
     * these exact names.
     */
    public String getipay_errorcode() {
        return ipay_errorcode;
    }

    public void setipay_errorcode(String ipay_errorcode) {
        this.ipay_errorcode = ipay_errorcode;
    }

    public String getipay_errordesc() {
        return ipay_errordesc;
    }

    public void setipay_errordesc(String ipay_errordesc) {
        this.ipay_errordesc = ipay_errordesc;
    }

    public InstantPayParticulars getParticulars() {
        return particulars;
    }

    public void setParticulars(InstantPayParticulars particulars) {
        this.particulars = particulars;
    }
}
