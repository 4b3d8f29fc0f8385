/*
 * Response carrying the agent balance requests on top of the RocketResponse fields.
 */
package com.prilanor.distributor.models;

import com.prilanor.rocketagentapp.models.RocketResponse;

import java.util.ArrayList;

public class BalanceRequestListResponse extends RocketResponse {

    /**
     * Starts empty so getRequests returns null only if setRequests was given null.
     */
    private ArrayList<AgentBalanceRequestResponse> requests = new ArrayList<>();

    public ArrayList<AgentBalanceRequestResponse> getRequests() {
        return requests;
    }

    public void setRequests(ArrayList<AgentBalanceRequestResponse> requests) {
        this.requests = requests;
    }
}
