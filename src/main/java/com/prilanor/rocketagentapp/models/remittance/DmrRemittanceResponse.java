/*
 * Adds a response type id, a status id, an int status and a message to the fields inherited from
 * RocketResponse; DmrResponse builds on it.
 */
package com.prilanor.rocketagentapp.models.remittance;

import com.prilanor.rocketagentapp.models.RocketResponse;

public class DmrRemittanceResponse extends RocketResponse {
    /**
     * Both ids are held as doubles, so a whole number such as 2 reads back as 2.0 and equality
     * tests must allow for that.
     */
    private double response_type_id;
    private double response_status_id;
    /**
     * An int here, unlike the boolean status in DmrTransResponse.
     */
    private int status;
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public double getResponse_type_id() {
        return response_type_id;
    }

    public void setResponse_type_id(double response_type_id) {
        this.response_type_id = response_type_id;
    }

    public double getResponse_status_id() {
        return response_status_id;
    }

    public void setResponse_status_id(double response_status_id) {
        this.response_status_id = response_status_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
