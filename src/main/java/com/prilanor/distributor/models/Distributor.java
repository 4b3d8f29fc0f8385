/*
 * The signed-in distributor as stored with the login reply. Utility.distURL puts dist_id in place
 * of {dist_id} and appends token to every distributor URL. balance is the only field with a
 * setter, which Utility.updateDistBalanceInPrefs uses before saving the whole login again.
 */
package com.prilanor.distributor.models;

import com.prilanor.rocketagentapp.models.Bank;

import java.util.ArrayList;
import java.util.List;

public class Distributor {

    private String dist_id;
    private String dist_name;
    private String email;
    private double balance;
    private List<String> banks;
    private ArrayList<Bank> bankList;
    private String token;

    public String getDist_id() {
        return dist_id;
    }

    public String getDist_name() {
        return dist_name;
    }

    public String getEmail() {
        return email;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public List<String> getBanks() {
        return banks;
    }

    public ArrayList<Bank> getBankList() {
        return bankList;
    }

    public String getToken() {
        return token;
    }
}
