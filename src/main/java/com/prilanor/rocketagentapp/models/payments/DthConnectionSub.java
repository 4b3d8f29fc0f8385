/*
 * Models one sub-service of a DTH provider and groups its plan packages. DthConnection keeps a
 * list of these, and packageList turns the packages into names for display.
 */
package com.prilanor.rocketagentapp.models.payments;

import java.util.ArrayList;

/* Class responsible for Dth connection sub-service.
 */
public class DthConnectionSub {
    private String sub_service_name;
    private String sub_service_desc;
    private ArrayList<DthConnectionPackage> packages;

    /**
     * Starting with an empty list lets packageList run before setPackages is called, and it then
     * gives a zero-length array.
     */
    public DthConnectionSub(){
        packages = new ArrayList<DthConnectionPackage>();
    }

    public String getSub_service_name() {
        return sub_service_name;
    }

    public void setSub_service_name(String sub_service_name) {
        this.sub_service_name = sub_service_name;
    }

    public String getSub_service_desc() {
        return sub_service_desc;
    }

    public void setSub_service_desc(String sub_service_desc) {
        this.sub_service_desc = sub_service_desc;
    }

    public ArrayList<DthConnectionPackage> getPackages() {
        return packages;
    }

    public void setPackages(ArrayList<DthConnectionPackage> packages) {
        this.packages = packages;
    }

    /**
     * Keeps list order, so name i belongs to packages.get(i).
     */
    public String[] packageList(){
        int size = packages.size();
        String name_list[] = new String[size];
        for (int i =0; i< size; i++){
            name_list[i] = packages.get(i).getPackage_name();
        }
        return name_list;
    }
}
