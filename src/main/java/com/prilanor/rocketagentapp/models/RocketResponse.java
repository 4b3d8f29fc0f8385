/*
 * Base response carrying only the api_status flag, which is false until set; the response classes
 * in this package extend it.
 */
package com.prilanor.rocketagentapp.models;

public class RocketResponse {

    private boolean api_status;

    public boolean getApi_status() {
        return api_status;
    }

    public void setApi_status(boolean api_status) {
        this.api_status = api_status;
    }
}
