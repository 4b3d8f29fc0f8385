/*
 * Adds a list of MPosHistory entries to RocketResponse; the list starts empty, so getHistory
 * returns non-null unless null is set.
 */
package com.prilanor.rocketagentapp.models;

import java.util.ArrayList;

public class MPosHistoryResponse extends RocketResponse{
    private ArrayList<MPosHistory> history=new ArrayList<>();

    public ArrayList<MPosHistory> getHistory() {
        return history;
    }

    public void setHistory(ArrayList<MPosHistory> history) {
        this.history = history;
    }
}
