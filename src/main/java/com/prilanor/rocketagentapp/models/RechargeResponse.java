/*
 * Reply to Utility.recharge (task 141): commission and balance as doubles, 0.0 when absent.
 */
package com.prilanor.rocketagentapp.models;

public class RechargeResponse extends RocketResponse {

    private double commission;
    private double balance;

    public double getCommission() {
        return commission;
    }

    public double getBalance() {
        return balance;
    }
}
