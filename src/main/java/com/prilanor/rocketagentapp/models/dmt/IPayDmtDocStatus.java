/*
 * Holds four documents (signature, photo, address proof and PAN), each as a value string paired
 * with its own status string. Every field is a String with a plain getter and setter and no
 * constructor, so all start null. Nothing here checks a status or ties it to its document value.
 */
package com.prilanor.rocketagentapp.models.dmt;

public class IPayDmtDocStatus {

    /**
     * Each document field is followed by its _status partner, and the accessors repeat the field
     * names with their underscores. Keep that pairing when adding a document.
     */
    private String signature;
    private String signature_status;
    private String photo;
    private String photo_status;
    private String address_proof;
    private String address_proof_status;
    private String pan;
    private String pan_status;

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getSignature_status() {
        return signature_status;
    }

    public void setSignature_status(String signature_status) {
        this.signature_status = signature_status;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPhoto_status() {
        return photo_status;
    }

    public void setPhoto_status(String photo_status) {
        this.photo_status = photo_status;
    }

    public String getAddress_proof() {
        return address_proof;
    }

    public void setAddress_proof(String address_proof) {
        this.address_proof = address_proof;
    }

    public String getAddress_proof_status() {
        return address_proof_status;
    }

    public void setAddress_proof_status(String address_proof_status) {
        this.address_proof_status = address_proof_status;
    }

    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public String getPan_status() {
        return pan_status;
    }

    public void setPan_status(String pan_status) {
        this.pan_status = pan_status;
    }
}
