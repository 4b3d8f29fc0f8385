/*
 * A remitter record; remaininglimit is kept as a string, so it has to be parsed before any
 * arithmetic.
 */
package com.prilanor.rocketagentapp.models.dmt;

public class IPayDmtRemitter {

    private String id;
    private String name;
    private String mobile;
    private String remaininglimit;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getRemaininglimit() {
        return remaininglimit;
    }
}
