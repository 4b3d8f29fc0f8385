/*
 * Adds a list of AepsHistory entries to RocketResponse; the list starts empty, so getHistory
 * returns non-null unless null is set.
 */
package com.prilanor.rocketagentapp.models;

import java.util.ArrayList;

public class AepsHistoryResponse extends RocketResponse{

    public ArrayList<AepsHistory> getHistory() {
        return history;
    }

    public void setHistory(ArrayList<AepsHistory> history) {
        this.history = history;
    }

    public AepsHistoryResponse() {
    }

    private ArrayList<AepsHistory> history=new ArrayList<>();

}
