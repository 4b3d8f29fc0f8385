/*
 * One bank account as four read-only strings; Agent and Distributor each hold a list of these
 * beside their plain bank-name lists.
 */
package com.prilanor.rocketagentapp.models;

public class Bank {

    private String bank_name;
    private String account_name;
    private String account_number;
    private String ifsc_code;

    public String getBank_name() {
        return bank_name;
    }

    public String getAccount_name() {
        return account_name;
    }

    public String getAccount_number() {
        return account_number;
    }

    public String getIfsc_code() {
        return ifsc_code;
    }
}
