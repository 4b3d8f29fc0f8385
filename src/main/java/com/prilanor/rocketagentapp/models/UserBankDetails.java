/*
 * The getters use short camel-case names but the fields keep the snake-case JSON keys, so renaming
 * a field changes which key it is read from.
 */
package com.prilanor.rocketagentapp.models;

/* AEPS settlement bank account; the JSON keys are the ones UpdateBankDetails posts.
 */
public class UserBankDetails {

    private String account_name;
    private String account_number;
    private String account_type;
    private String bank_name;
    private String ifsc_code;

    public String getAccName() {
        return account_name;
    }

    public String getAccNumber() {
        return account_number;
    }

    public String getAccType() {
        return account_type;
    }

    public String getBankName() {
        return bank_name;
    }

    public String getIfscCode() {
        return ifsc_code;
    }
}
