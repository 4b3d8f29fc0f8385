/*
 * Response carrying the distributor's agents on top of the RocketResponse fields.
 */
package com.prilanor.distributor.models;

import com.prilanor.rocketagentapp.models.Agent;
import com.prilanor.rocketagentapp.models.RocketResponse;

import java.util.ArrayList;

public class AgentListResponse extends RocketResponse {

    private ArrayList<Agent> agents = new ArrayList<>();

    public ArrayList<Agent> getAgents() {
        return agents;
    }
}
