package com.prilanor.rocketagentapp.models.remittance;

/* The DMR customer carried in DmrResponse.data
 */
public class DmrParentResponse {

    private String name;

    public String getName() {
        return name;
    }
}
