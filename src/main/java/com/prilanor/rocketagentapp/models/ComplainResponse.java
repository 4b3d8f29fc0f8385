/*
 * Adds only a message string to the fields RocketResponse already carries.
 */
package com.prilanor.rocketagentapp.models;

public class ComplainResponse extends RocketResponse {

    private String message;

    public String getMessage() {
        return message;
    }
}
