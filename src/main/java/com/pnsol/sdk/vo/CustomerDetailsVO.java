/*
 * PaymentInitialization.initiateTransaction sets all four fields from its arguments and passes the
 * object to PaymentDevice with the sale. The setters store values without checks.
 */
package com.pnsol.sdk.vo;

import java.io.Serializable;

/** The customer of a sale: e-mail, mobile and where the sale took place. */
public class CustomerDetailsVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String emailId;
    private String mobileNo;
    /**
     * Latitude and longitude are primitive doubles, so a missing location reads 0.0, which is also
     * a valid coordinate.
     */
    private double latitude;
    private double longitude;

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
