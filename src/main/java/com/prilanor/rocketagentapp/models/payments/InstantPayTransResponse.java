/*
 * Holds the result of an Instant Pay transaction as strings: ids, account, service key, amounts,
 * opening balance, time, status, and response code and message. It can be built empty and filled
 * through setters, or set in one go through the twelve-argument constructor. getStatus reformats
 * the status before returning it.
 */
package com.prilanor.rocketagentapp.models.payments;

/* Class responsible for mapping Instant Pay transaction response
 */
public class InstantPayTransResponse {

    private String ipay_id;
    private String agent_id;
    private String opr_id;
    private String account_no;
    private String sp_key;
    /**
     * The amounts and balance are strings, so comparing or summing them needs parsing first.
     */
    private String trans_amt;
    private String charged_amt;
    private String opening_bal;
    private String datetime;
    private String status;
    private String res_code;
    private String res_msg;

    /**
     * The no-argument constructor leaves every field null until a setter fills it.
     */
    public InstantPayTransResponse(){

    }

    /**
     * Arguments are assigned in the order the fields are declared. All are Strings, so swapping
     * two of them would go unnoticed by the compiler.
     */
    public InstantPayTransResponse(String ipay_id, String agent_id, String opr_id, String account_no, String sp_key,
                                   String trans_amt, String charged_amt, String opening_bal, String datetime, String status,
                                   String res_code, String res_msg) {
        this.ipay_id = ipay_id;
        this.agent_id = agent_id;
        this.opr_id = opr_id;
        this.account_no = account_no;
        this.sp_key = sp_key;
        this.trans_amt = trans_amt;
        this.charged_amt = charged_amt;
        this.opening_bal = opening_bal;
        this.datetime = datetime;
        this.status = status;
        this.res_code = res_code;
        this.res_msg = res_msg;
    }

    public String getIpay_id() {
        return ipay_id;
    }

    public void setIpay_id(String ipay_id) {
        this.ipay_id = ipay_id;
    }

    public String getAgent_id() {
        return agent_id;
    }

    public void setAgent_id(String agent_id) {
        this.agent_id = agent_id;
    }

    public String getOpr_id() {
        return opr_id;
    }

    public void setOpr_id(String opr_id) {
        this.opr_id = opr_id;
    }

    public String getAccount_no() {
        return account_no;
    }

    public void setAccount_no(String account_no) {
        this.account_no = account_no;
    }

    public String getSp_key() {
        return sp_key;
    }

    public void setSp_key(String sp_key) {
        this.sp_key = sp_key;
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

    public String getOpening_bal() {
        return opening_bal;
    }

    public void setOpening_bal(String opening_bal) {
        this.opening_bal = opening_bal;
    }

    /**
     * The time is stored in datetime but exposed as Stringtime, so the getter and setter names
     * differ from the field name.
     */
    public String getStringtime() {
        return datetime;
    }

    public void setStringtime(String stringtime) {
        this.datetime = stringtime;
    }

    public String getStatus() {
        // Capitalizes only the first letter, lowercases the rest and writes the result back into
        // status. For example, "SUCCESS" becomes "Success" and "pending" becomes "Pending". A null
        // or empty status is returned unchanged.
        if(status!=null && !status.isEmpty()){
            status = Character.toUpperCase(status.charAt(0)) + status.toLowerCase().substring(1);
        }
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRes_code() {
        return res_code;
    }

    public void setRes_code(String res_code) {
        this.res_code = res_code;
    }

    public String getRes_msg() {
        return res_msg;
    }

    public void setRes_msg(String res_msg) {
        this.res_msg = res_msg;
    }
}
