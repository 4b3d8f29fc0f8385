/*
 * Wraps a list of RechargeHistory records with the inherited api_status flag. The list starts
 * empty, so callers can read it without a null check unless setHistory passes null.
 */
package com.prilanor.rocketagentapp.models;

import java.util.ArrayList;

public class RechargeHistoryResponse extends RocketResponse {

    private ArrayList<RechargeHistory> history;

    public RechargeHistoryResponse() {
        this.history = new ArrayList<>();
    }

    public ArrayList<RechargeHistory> getHistory() {
        return history;
    }

    public void setHistory(ArrayList<RechargeHistory> history) {
        this.history = history;
    }
}
