/*
 * Holds the result of a login on top of RocketResponse: the agent or distributor record and two
 * boolean flags. ViewAgentFragment restores it from preferences and reads the distributor's
 * balance from it.
 */
package com.prilanor.rocketagentapp.models;

import com.prilanor.distributor.models.Distributor;

public class LoginResponse extends RocketResponse {
    private Agent agent;
    /**
     * ViewAgentFragment compares transfer amounts against this distributor's balance.
     */
    private Distributor distributor;
    /**
     * Both flags default to false until set.
     */
    private boolean authenticated;
    private boolean otp_verified;

    public Agent getAgent() {
        return agent;
    }

    public void setAgent(Agent agent) {
        this.agent = agent;
    }

    public Distributor getDistributor() {
        return distributor;
    }

    public void setDistributor(Distributor distributor) {
        this.distributor = distributor;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isOtp_verified() {
        return otp_verified;
    }

    public void setOtp_verified(boolean otp_verified) {
        this.otp_verified = otp_verified;
    }
}
