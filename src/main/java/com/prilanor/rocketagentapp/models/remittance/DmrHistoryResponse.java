/*
 * Adds a list of DmrHistory records to the fields inherited from RocketResponse; the list starts
 * empty, not null, until setHistory replaces it.
 */
package com.prilanor.rocketagentapp.models.remittance;

import com.prilanor.rocketagentapp.models.RocketResponse;

import java.util.ArrayList;

public class DmrHistoryResponse extends RocketResponse {
    private ArrayList<DmrHistory> history = new ArrayList<>();

    public ArrayList<DmrHistory> getHistory() {
        return history;
    }

    public void setHistory(ArrayList<DmrHistory> history) {
        this.history = history;
    }
}
