package com.prilanor.rocketagentapp.models.payments;

/* One service provider of an InstantPay payment service (gas, electricity, insurance, DTH connection).
 */
public class Payment {

    private String service_provider;
    private String provider_key;
    private String service_desc;

    public String getService_provider() {
        return service_provider;
    }

    public String getProvider_key() {
        return provider_key;
    }

    public String getService_desc() {
        return service_desc;
    }
}
