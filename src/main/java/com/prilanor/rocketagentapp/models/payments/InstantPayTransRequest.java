/*
 * Filled through its setters and serialized whole by gson.toJson in Utility.transactInstantPay and
 * validateInstantPay, so the field names are the JSON keys. Fields never set stay null, and by
 * default Gson leaves them out of the body.
 */
package com.prilanor.rocketagentapp.models.payments;

/* Class responsible for requesting an InstantPay payment (and its validation)
 */
public class InstantPayTransRequest {

    /**
     * The only field read back: Utility.transactInstantPay answers with 251 for the GAS code, 271
     * for ELC and 211 for anything else, null included.
     */
    private String service_type;
    private String spkey;
    private String spname;
    private String spdesc;
    private String account;
    private String amount;
    private String optional1;
    private String optional2;

    public String getService_type() {
        return service_type;
    }

    public void setService_type(String service_type) {
        this.service_type = service_type;
    }

    public void setSpkey(String spkey) {
        this.spkey = spkey;
    }

    public void setSpname(String spname) {
        this.spname = spname;
    }

    public void setSpdesc(String spdesc) {
        this.spdesc = spdesc;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setOptional1(String optional1) {
        this.optional1 = optional1;
    }

    public void setOptional2(String optional2) {
        this.optional2 = optional2;
    }
}
