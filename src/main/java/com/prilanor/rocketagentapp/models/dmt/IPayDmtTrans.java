/*
 * Carries the fields of one money-transfer transaction result, all as strings. These are the
 * request time, amounts, beneficiary name, remarks, verification status, several reference
 * identifiers and the agent id. It is filled only through setters and read through getters, and
 * IPayDmtTransResponse holds one as its data payload. No field is parsed or checked, so every
 * amount arrives as text and the reader must convert it.
 */
package com.prilanor.rocketagentapp.models.dmt;

public class IPayDmtTrans {

    /**
     * The request date-time is kept as the raw string, and no format is enforced.
     */
    private String req_dt;
    private String amount;
    private String benename;
    private String remarks;
    private String verification_status;
    private String bankrefno;
    /**
     * ipayid and ipay_id are separate fields with separate accessors. Setting one does not fill
     * the other, so read the one the data source actually populates.
     */
    private String ipayid;
    private String ref_no;
    private String opr_id;
    private String ipay_id;
    /**
     * amount, trans_amt, charged_amt, collect_amt and locked_amt are independent strings. Nothing
     * here derives one from another or checks that they agree.
     */
    private String trans_amt;
    private String charged_amt;
    private String collect_amt;
    private String agentid;
    private String locked_amt;

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getBankrefno() {
        return bankrefno;
    }

    public void setBankrefno(String bankrefno) {
        this.bankrefno = bankrefno;
    }

    public String getIpay_id() {
        return ipay_id;
    }

    public void setIpay_id(String ipay_id) {
        this.ipay_id = ipay_id;
    }

    public String getIpayid() {
        return ipayid;
    }

    public void setIpayid(String ipayid) {
        this.ipayid = ipayid;
    }

    public String getBenename() {
        return benename;
    }

    public void setBenename(String benename) {
        this.benename = benename;
    }

    public String getVerification_status() {
        return verification_status;
    }

    public void setVerification_status(String verification_status) {
        this.verification_status = verification_status;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTrans_amt() {
        return trans_amt;
    }

    public void setTrans_amt(String trans_amt) {
        this.trans_amt = trans_amt;
    }

    public String getCharged_amt() {
        return charged_amt;
    }

    public void setCharged_amt(String charged_amt) {
        this.charged_amt = charged_amt;
    }

    public String getCollect_amt() {
        return collect_amt;
    }

    public void setCollect_amt(String collect_amt) {
        this.collect_amt = collect_amt;
    }

    public String getRef_no() {
        return ref_no;
    }

    public void setRef_no(String ref_no) {
        this.ref_no = ref_no;
    }

    public String getOpr_id() {
        return opr_id;
    }

    public void setOpr_id(String opr_id) {
        this.opr_id = opr_id;
    }

    public String getLocked_amt() {
        return locked_amt;
    }

    public void setLocked_amt(String locked_amt) {
        this.locked_amt = locked_amt;
    }

    public String getAgentid() {
        return agentid;
    }

    public void setAgentid(String agentid) {
        this.agentid = agentid;
    }

    public String getReq_dt() {
        return req_dt;
    }

    public void setReq_dt(String req_dt) {
        this.req_dt = req_dt;
    }
}
