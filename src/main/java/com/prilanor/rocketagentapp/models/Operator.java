/*
 * One recharge operator; operator_code is numeric while operator_code_offline is a separate text
 * code, as in Util's built-in list.
 */
package com.prilanor.rocketagentapp.models;

public class Operator {

    private String operator_name;
    private int operator_code;
    private String operator_code_offline;

    public String getOperator_name() {
        return operator_name;
    }

    public int getOperator_code() {
        return operator_code;
    }

    public String getOperator_code_offline() {
        return operator_code_offline;
    }
}
