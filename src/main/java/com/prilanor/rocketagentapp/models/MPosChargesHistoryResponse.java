/*
 * Holds a list of MposChargesResponse items that starts empty; unlike the other history responses,
 * it does not extend RocketResponse.
 */
package com.prilanor.rocketagentapp.models;

import java.util.ArrayList;

public class MPosChargesHistoryResponse {
    private ArrayList<MposChargesResponse> charges=new ArrayList<>();

    public ArrayList<MposChargesResponse> getCharges() {
        return charges;
    }

    public void setCharges(ArrayList<MposChargesResponse> charges) {
        this.charges = charges;
    }
}
