/*
 * Collects a user profile for the money-transfer flow, with no parsing or validation. It holds
 * identity and contact strings, shop and residence details, a bank record, KYC and CSP status,
 * document statuses, an access key, a remitter and a list of beneficiaries. All values are strings
 * or nested objects filled through setters. The beneficiary list is the only collection and is
 * created empty in the constructor. IPayDmtUserResponse.beneList reads it to build the payee
 * picker, so the list's order sets the order of names there.
 */
package com.prilanor.rocketagentapp.models.dmt;

import java.util.ArrayList;

public class IPayDmtUser {

    /**
     * Profile values such as pan_no, pincode and shop_employees stay as text, so leading zeros are
     * kept. Any numeric use needs parsing by the reader.
     */
    private String name;
    private String pan_no;
    private String outletname;
    private String mobile;
    private String email;
    private String pincode;
    private String education;
    private String shop_ownership;
    private String shop_employees;
    private String resident_ownership;
    private String resident_estd;
    private String shop_estd;
    private String store_type;
    /**
     * Nested objects stay null until set, so a reader must check bank, document_status and
     * remitter before using them.
     */
    private IPayDmtBank bank;

    /**
     * The status strings below are stored as received; nothing here compares them against known
     * values.
     */
    private String kycstatus;
    private String cspstaus;
    private String cspvalidtill;
    private IPayDmtDocStatus document_status;
    private String accesskey;
    private IPayDmtRemitter remitter;
    /**
     * Starts as an empty list so beneList can take its size without a null check. Passing null to
     * setBeneficiary removes that guarantee.
     */
    private ArrayList<IPayDmtBeneficiary> beneficiary;

    /**
     * Only the beneficiary list is initialised here; bank, document_status, remitter and every
     * string start null.
     */
    public IPayDmtUser() {
        beneficiary = new ArrayList<>();
    }

    public String getOutletname() {
        return outletname;
    }

    public void setOutletname(String outletname) {
        this.outletname = outletname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPan_no() {
        return pan_no;
    }

    public void setPan_no(String pan_no) {
        this.pan_no = pan_no;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getShop_ownership() {
        return shop_ownership;
    }

    public void setShop_ownership(String shop_ownership) {
        this.shop_ownership = shop_ownership;
    }

    public String getShop_employees() {
        return shop_employees;
    }

    public void setShop_employees(String shop_employees) {
        this.shop_employees = shop_employees;
    }

    public String getResident_ownership() {
        return resident_ownership;
    }

    public void setResident_ownership(String resident_ownership) {
        this.resident_ownership = resident_ownership;
    }

    public String getResident_estd() {
        return resident_estd;
    }

    public void setResident_estd(String resident_estd) {
        this.resident_estd = resident_estd;
    }

    public String getShop_estd() {
        return shop_estd;
    }

    public void setShop_estd(String shop_estd) {
        this.shop_estd = shop_estd;
    }

    public String getStore_type() {
        return store_type;
    }

    public void setStore_type(String store_type) {
        this.store_type = store_type;
    }

    public IPayDmtBank getBank() {
        return bank;
    }

    public void setBank(IPayDmtBank bank) {
        this.bank = bank;
    }

    public String getKycstatus() {
        return kycstatus;
    }

    public void setKycstatus(String kycstatus) {
        this.kycstatus = kycstatus;
    }

    public String getCspstaus() {
        return cspstaus;
    }

    public void setCspstaus(String cspstaus) {
        this.cspstaus = cspstaus;
    }

    public String getCspvalidtill() {
        return cspvalidtill;
    }

    public void setCspvalidtill(String cspvalidtill) {
        this.cspvalidtill = cspvalidtill;
    }

    public IPayDmtDocStatus getDocument_status() {
        return document_status;
    }

    public void setDocument_status(IPayDmtDocStatus document_status) {
        this.document_status = document_status;
    }

    public String getAccesskey() {
        return accesskey;
    }

    public void setAccesskey(String accesskey) {
        this.accesskey = accesskey;
    }

    public IPayDmtRemitter getRemitter() {
        return remitter;
    }

    public void setRemitter(IPayDmtRemitter remitter) {
        this.remitter = remitter;
    }

    public ArrayList<IPayDmtBeneficiary> getBeneficiary() {
        return beneficiary;
    }

    /**
     * Stores the passed reference, so later changes the caller makes to that list show through
     * getBeneficiary and beneList.
     */
    public void setBeneficiary(ArrayList<IPayDmtBeneficiary> beneficiary) {
        this.beneficiary = beneficiary;
    }
}
