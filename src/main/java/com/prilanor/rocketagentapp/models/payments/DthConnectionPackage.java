/*
 * Holds one plan package offered under a DTH sub-service: its name, key, price, description and
 * margin, all kept as strings as supplied. DthConnectionSub lists these names through packageList.
 */
package com.prilanor.rocketagentapp.models.payments;

/* Class responsible for Dth connection sub-service plans package.
 */
public class DthConnectionPackage {
    private String package_name;
    private String package_key;
    /**
     * The price is a String, so any arithmetic needs the caller to parse it first. Nothing here
     * checks its format.
     */
    private String package_mrp;
    private String package_desc;
    private String margin;

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getPackage_key() {
        return package_key;
    }

    public void setPackage_key(String package_key) {
        this.package_key = package_key;
    }

    public String getPackage_mrp() {
        return package_mrp;
    }

    public void setPackage_mrp(String package_mrp) {
        this.package_mrp = package_mrp;
    }

    public String getPackage_desc() {
        return package_desc;
    }

    public void setPackage_desc(String package_desc) {
        this.package_desc = package_desc;
    }

    public String getMargin() {
        return margin;
    }

    public void setMargin(String margin) {
        this.margin = margin;
    }
}
