/*
 * Extends RocketResponse with a list of PaymentHistory entries, the same type that IPListAdapter
 * shows.
 */
package com.prilanor.rocketagentapp.models.payments;

import com.prilanor.rocketagentapp.models.RocketResponse;

import java.util.ArrayList;

/* Class representing history of payment service
 */
public class PaymentHistoryResponse extends RocketResponse {

    private ArrayList<PaymentHistory> history;

    /**
     * Starting with an empty list means getHistory returns an empty list rather than null before
     * setHistory is called.
     */
    public PaymentHistoryResponse(){
        history = new ArrayList<PaymentHistory>();
    }

    public ArrayList<PaymentHistory> getHistory(){
        return history;
    }

    public void setHistory(ArrayList<PaymentHistory> history){
        this.history =history;
    }
}
