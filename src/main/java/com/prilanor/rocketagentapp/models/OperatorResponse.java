/*
 * Holds the operator lists grouped into five categories: mobile, dth, data, postpaid and landline.
 * These sit on top of the api_status flag inherited from RocketResponse, and each list has a plain
 * getter and setter.
 */
package com.prilanor.rocketagentapp.models;

import java.util.ArrayList;

public class OperatorResponse extends RocketResponse {

    private ArrayList<Operator> mobile;
    private ArrayList<Operator> dth;
    private ArrayList<Operator> data;
    private ArrayList<Operator> postpaid;
    private ArrayList<Operator> landline;

    /**
     * Every list starts empty rather than null, so a reader can iterate any category even when a
     * response never fills it. A setter can still replace a list with null.
     */
    public OperatorResponse() {
        mobile = new ArrayList<>();
        dth = new ArrayList<>();
        data = new ArrayList<>();
        postpaid = new ArrayList<>();
        landline = new ArrayList<>();
    }

    public ArrayList<Operator> getMobile() {
        return mobile;
    }

    public void setMobile(ArrayList<Operator> mobile) {
        this.mobile = mobile;
    }

    public ArrayList<Operator> getDth() {
        return dth;
    }

    public void setDth(ArrayList<Operator> dth) {
        this.dth = dth;
    }

    public ArrayList<Operator> getData() {
        return data;
    }

    public void setData(ArrayList<Operator> data) {
        this.data = data;
    }

    public ArrayList<Operator> getPostpaid() {
        return postpaid;
    }

    public void setPostpaid(ArrayList<Operator> postpaid) {
        this.postpaid = postpaid;
    }

    public ArrayList<Operator> getLandline() {
        return landline;
    }

    public void setLandline(ArrayList<Operator> landline) {
        this.landline = landline;
    }

}
