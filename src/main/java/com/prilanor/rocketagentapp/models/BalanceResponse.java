/*
 * Reply of both balance calls, agent (161) and distributor (605).
 */
package com.prilanor.rocketagentapp.models;

public class BalanceResponse extends RocketResponse {

    private double balance;

    public double getBalance() {
        return balance;
    }
}
