/*
 * The signed-in agent as stored with the login reply. Utility.prepareURL puts agent_id in place of
 * {agent_id} and appends token to agent URLs. setBalance is what Utility.updateAgentBalanceInPrefs
 * changes before it saves the login again. Bank names and full Bank records are kept in two
 * separate lists.
 */
package com.prilanor.rocketagentapp.models;

import java.util.ArrayList;
import java.util.List;

public class Agent {

    private String agent_id;
    private String agent_first_name;
    private String agent_last_name;
    private String email;
    private String mobile;
    private double balance;
    private String agentStatus;
    private List<String> banks;
    private ArrayList<Bank> bankList;
    private List<String> services;
    private String token;

    public String getAgent_id() {
        return agent_id;
    }

    public String getAgent_first_name() {
        return agent_first_name;
    }

    public String getAgent_last_name() {
        return agent_last_name;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public String getAgentStatus() {
        return agentStatus;
    }

    public List<String> getBanks() {
        return banks;
    }

    public ArrayList<Bank> getBankList() {
        return bankList;
    }

    /**
     * False both when the reply had no services list and when the name is not in it; the match is
     * exact and case-sensitive.
     */
    public boolean isServiceAllowed(String service) {
        return services != null && services.contains(service);
    }

    public String getToken() {
        return token;
    }
}
