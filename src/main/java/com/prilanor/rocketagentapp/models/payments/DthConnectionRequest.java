/*
 * Gathers what a new DTH connection order needs: the chosen provider, set-top box and package,
 * plus the customer's name, mobile number, installation address and pincode. It only stores and
 * returns these values and checks none of them. The package fields mirror the same-named fields of
 * DthConnectionPackage.
 */
package com.prilanor.rocketagentapp.models.payments;

/* Class responsible for requesting new Dth Connection
 */
public class DthConnectionRequest {

    /**
     * Key and name are separate fields and nothing here ties them together, so setting one does
     * not update the other.
     */
    private String provider_key;
    private String provider_name;
    private String stb_name;
    private String package_key;
    private String package_name;
    private String package_desc;
    /**
     * The price stays a String as in DthConnectionPackage, and no parsing or range check happens
     * here.
     */
    private String package_mrp;
    private String name;
    private String mobile;
    private String installation_address;
    /**
     * The pincode is held as text, so leading zeros survive. Its length and digits are not
     * checked.
     */
    private String pincode;

    public String getProvider_key() {
        return provider_key;
    }

    public void setProvider_key(String provider_key) {
        this.provider_key = provider_key;
    }

    public String getProvider_name() {
        return provider_name;
    }

    public void setProvider_name(String provider_name) {
        this.provider_name = provider_name;
    }

    public String getStb_name() {
        return stb_name;
    }

    public void setStb_name(String stb_name) {
        this.stb_name = stb_name;
    }

    public String getPackage_key() {
        return package_key;
    }

    public void setPackage_key(String package_key) {
        this.package_key = package_key;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getPackage_desc() {
        return package_desc;
    }

    public void setPackage_desc(String package_desc) {
        this.package_desc = package_desc;
    }

    public String getPackage_mrp() {
        return package_mrp;
    }

    public void setPackage_mrp(String package_mrp) {
        this.package_mrp = package_mrp;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getInstallation_address() {
        return installation_address;
    }

    public void setInstallation_address(String installation_address) {
        this.installation_address = installation_address;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }
}
