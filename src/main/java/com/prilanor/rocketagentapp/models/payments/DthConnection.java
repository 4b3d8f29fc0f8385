/*
 * Describes a DTH provider as a Payment that also carries its sub-services, and turns their names
 * into an array.
 */
package com.prilanor.rocketagentapp.models.payments;

import java.util.ArrayList;

/* Class responsible for DTH connection available for Plan.
 */
public class DthConnection extends Payment {

    private ArrayList<DthConnectionSub> sub_services;

    public DthConnection(){
        sub_services = new ArrayList<DthConnectionSub>();
    }

    public ArrayList<DthConnectionSub> getSub_services() {
        return sub_services;
    }

    public void setSub_services(ArrayList<DthConnectionSub> sub_services) {
        this.sub_services = sub_services;
    }

    /**
     * Keeps list order, so name i belongs to sub_services index i. An empty list gives an empty
     * array.
     */
    public String[] subServiceProviderList(){
        int size = sub_services.size();
        String name_list[] = new String[size];
        for (int i =0; i< size; i++){
            name_list[i] = sub_services.get(i).getSub_service_name();
        }
        return name_list;
    }
}
