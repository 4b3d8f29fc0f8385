/*
 * Mutable holder of the issuer's reply to the online request, passed to
 * EmvTransController.secondIssuance, which returns the kernel's EmvTransInfo for the completing
 * step. Unset fields stay null.
 */
package com.newland.mtype.module.common.emv;

/** The issuer's answer handed back to the card after the online request (tags 89, 91, 8A, 71, 72). */
public class SecondIssuanceRequest {
    /**
     * Tag 89, kept as raw bytes.
     */
    private byte[] authorisationCode;
    /**
     * Tag 91, the issuer's authentication data, as raw bytes.
     */
    private byte[] issuerAuthenticationData;
    /**
     * Tag 8A, held as a String, unlike the byte-array fields; EMV defines it as two alphanumeric
     * characters.
     */
    private String authorisationResponseCode;
    /**
     * Tag 71, issuer scripts that EMV runs before the final GENERATE AC.
     */
    private byte[] issuerScriptTemplate1;
    /**
     * Tag 72, issuer scripts that EMV runs after the final GENERATE AC.
     */
    private byte[] issuerScriptTemplate2;

    public byte[] getAuthorisationCode() {
        return authorisationCode;
    }

    public void setAuthorisationCode(byte[] authorisationCode) {
        this.authorisationCode = authorisationCode;
    }

    public byte[] getIssuerAuthenticationData() {
        return issuerAuthenticationData;
    }

    public void setIssuerAuthenticationData(byte[] issuerAuthenticationData) {
        this.issuerAuthenticationData = issuerAuthenticationData;
    }

    public String getAuthorisationResponseCode() {
        return authorisationResponseCode;
    }

    public void setAuthorisationResponseCode(String authorisationResponseCode) {
        this.authorisationResponseCode = authorisationResponseCode;
    }

    public byte[] getIssuerScriptTemplate1() {
        return issuerScriptTemplate1;
    }

    public void setIssuerScriptTemplate1(byte[] issuerScriptTemplate1) {
        this.issuerScriptTemplate1 = issuerScriptTemplate1;
    }

    public byte[] getIssuerScriptTemplate2() {
        return issuerScriptTemplate2;
    }

    public void setIssuerScriptTemplate2(byte[] issuerScriptTemplate2) {
        this.issuerScriptTemplate2 = issuerScriptTemplate2;
    }
}
