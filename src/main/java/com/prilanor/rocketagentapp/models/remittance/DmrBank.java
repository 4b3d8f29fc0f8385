/*
 * Plain data holder for one payee bank: its name and code, whether account verification is
 * available and IFSC is required, and the payment modes it accepts, all read and written through
 * getters and setters.
 */
package com.prilanor.rocketagentapp.models.remittance;

import java.util.ArrayList;

public class DmrBank {
    /**
     * The three modes are an enum here, but payment_modes below holds plain strings, so matching
     * against a mode has to go by its string form.
     */
    public enum PAYMENT_MODE {NEFT, IMPS, RTGS};
    private String bank_name;
    private String bank_code;
    /**
     * Both flags start true, so a bank whose data never sets them reads as supporting verification
     * and requiring IFSC.
     */
    private boolean account_verification_available = true;
    private boolean ifsc_required = true;
    /**
     * Starts as an empty list rather than null; the setter stores the given reference and the
     * getter returns the same list, so changes through either reach this bank.
     */
    private ArrayList<String> payment_modes = new ArrayList<>();

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public String getBank_code() {
        return bank_code;
    }

    public void setBank_code(String bank_code) {
        this.bank_code = bank_code;
    }

    public boolean isAccount_verification_available() {
        return account_verification_available;
    }

    public void setAccount_verification_available(boolean account_verification_available) {
        this.account_verification_available = account_verification_available;
    }

    public ArrayList<String> getPayment_modes() {
        return payment_modes;
    }

    public void setPayment_modes(ArrayList<String> payment_modes) {
        this.payment_modes = payment_modes;
    }

    public boolean isIfsc_required() {
        return ifsc_required;
    }

    public void setIfsc_required(boolean ifsc_required) {
        this.ifsc_required = ifsc_required;
    }
}
