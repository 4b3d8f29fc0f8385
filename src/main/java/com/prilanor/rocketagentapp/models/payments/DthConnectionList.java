/*
 * Holds the DTH providers and turns them into an array of provider names. setServices must run
 * before serviceProviderList, because list starts null.
 */
package com.prilanor.rocketagentapp.models.payments;

import java.util.ArrayList;

/* Class responsible for mapping list of DTH service providers
 */
public class DthConnectionList {
    private ArrayList<DthConnection> list;

    public ArrayList<DthConnection> getServices() {
        return list;
    }

    public void setServices(ArrayList<DthConnection> services) {
        this.list = services;
    }

    /**
     * Index i in the array names provider i, so a picked index finds the same DthConnection.
     */
    public String[] serviceProviderList(){
        int size = list.size();
        String name_list[] = new String[size];
        for (int i =0; i< size; i++){
            name_list[i] = list.get(i).getService_provider();
        }
        return name_list;
    }
}
