package com.prilanor.rocketagentapp.models.payments;

import java.util.ArrayList;

/* Class responsible for mapping gas and electricity bill service providers
 */
public class BillList {

    private ArrayList<Payment> gas_list;
    private ArrayList<Payment> electricity_list;

    public ArrayList<Payment> getGas_list() {
        return gas_list;
    }

    public void setGas_list(ArrayList<Payment> gas_list) {
        this.gas_list = gas_list;
    }

    public ArrayList<Payment> getElectricity_list() {
        return electricity_list;
    }

    public void setElectricity_list(ArrayList<Payment> electricity_list) {
        this.electricity_list = electricity_list;
    }

    // Utility function to return array of Gas Service Provider's name
    public String[] gasServiceProviderList(){
        int size = gas_list.size();
        String name_list[] = new String[size];
        for (int i =0; i< size; i++){
            name_list[i] = gas_list.get(i).getService_provider();
        }
        return name_list;
    }

    // Utility function to return array of Electricity Service Provider's name
    public String[] elexServiceProviderList(){
        int size = electricity_list.size();
        String name_list[] = new String[size];
        for (int i =0; i< size; i++){
            name_list[i] = electricity_list.get(i).getService_provider();
        }
        return name_list;
    }
}
