/*
 * Mutable bean holding one EMV application's terminal parameters. It is passed to EmvModule.addAID
 * and returned by fetchAllAID and fetchSpecifiedAID. Fields stay null or 0 until set. Setters
 * store arrays by reference and getters return them unchanged, so editing an array afterwards
 * changes this config. Amounts and limits are raw byte arrays that this class never interprets or
 * checks.
 */
package com.newland.mtype.module.common.emv;

/** One application (AID) entry of the EMV kernel's table. */
public class AIDConfig {
    /**
     * The application identifier bytes; EmvModule.deleteAID and fetchSpecifiedAID name an entry by
     * the same bytes.
     */
    private byte[] aid;
    /**
     * EMV application selection indicator: whether a card AID must match this entry exactly or may
     * also match it as a prefix.
     */
    private int appSelectIndicator;
    /**
     * The terminal's application version number, which EMV processing restrictions compare with
     * the card's.
     */
    private byte[] appVersionNumberTerminal;
    /**
     * Together with the two fields below, these are the EMV Terminal Action Codes. Denial forces
     * an offline decline, online sends the transaction online, and default decides the outcome
     * when going online is not possible. Each is matched against the terminal verification
     * results.
     */
    private byte[] tacDefault;
    private byte[] tacOnLine;
    private byte[] tacDenial;
    /**
     * The data object list used for dynamic data authentication when the card supplies none of its
     * own.
     */
    private byte[] defaultDDOL;
    /**
     * EMV floor limit: the amount at or above which a transaction is sent online.
     */
    private byte[] terminalFloorLimit;
    /**
     * Together with the two percentages below, these drive EMV random transaction selection. Under
     * this threshold, the target percentage of transactions goes online at random. Between the
     * threshold and the floor limit, the chance rises toward the maximum percentage.
     */
    private byte[] thresholdValueForBiasedRandomSelection;
    private int maxTargetPercentageForBiasedRandomSelection;
    private int targetPercentageForRandomSelection;
    /**
     * Whether this application supports online PIN entry.
     */
    private int onLinePinCapability;
    private byte[] ecTransLimit;
    private byte[] nciccOffLineFloorLimit;
    private byte[] nciccTransLimit;
    private byte[] nciccCVMLimit;
    private int ecCapability;
    private int coreConfigType;
    private byte[] riskManagmentData;

    public byte[] getAid() {
        return aid;
    }

    public void setAid(byte[] aid) {
        this.aid = aid;
    }

    public int getAppSelectIndicator() {
        return appSelectIndicator;
    }

    public void setAppSelectIndicator(int appSelectIndicator) {
        this.appSelectIndicator = appSelectIndicator;
    }

    public byte[] getAppVersionNumberTerminal() {
        return appVersionNumberTerminal;
    }

    public void setAppVersionNumberTerminal(byte[] appVersionNumberTerminal) {
        this.appVersionNumberTerminal = appVersionNumberTerminal;
    }

    public byte[] getTacDefault() {
        return tacDefault;
    }

    public void setTacDefault(byte[] tacDefault) {
        this.tacDefault = tacDefault;
    }

    public byte[] getTacOnLine() {
        return tacOnLine;
    }

    public void setTacOnLine(byte[] tacOnLine) {
        this.tacOnLine = tacOnLine;
    }

    public byte[] getTacDenial() {
        return tacDenial;
    }

    public void setTacDenial(byte[] tacDenial) {
        this.tacDenial = tacDenial;
    }

    public byte[] getDefaultDDOL() {
        return defaultDDOL;
    }

    public void setDefaultDDOL(byte[] defaultDDOL) {
        this.defaultDDOL = defaultDDOL;
    }

    public byte[] getTerminalFloorLimit() {
        return terminalFloorLimit;
    }

    public void setTerminalFloorLimit(byte[] terminalFloorLimit) {
        this.terminalFloorLimit = terminalFloorLimit;
    }

    public byte[] getThresholdValueForBiasedRandomSelection() {
        return thresholdValueForBiasedRandomSelection;
    }

    public void setThresholdValueForBiasedRandomSelection(byte[] thresholdValueForBiasedRandomSelection) {
        this.thresholdValueForBiasedRandomSelection = thresholdValueForBiasedRandomSelection;
    }

    public int getMaxTargetPercentageForBiasedRandomSelection() {
        return maxTargetPercentageForBiasedRandomSelection;
    }

    public void setMaxTargetPercentageForBiasedRandomSelection(int maxTargetPercentageForBiasedRandomSelection) {
        this.maxTargetPercentageForBiasedRandomSelection = maxTargetPercentageForBiasedRandomSelection;
    }

    public int getTargetPercentageForRandomSelection() {
        return targetPercentageForRandomSelection;
    }

    public void setTargetPercentageForRandomSelection(int targetPercentageForRandomSelection) {
        this.targetPercentageForRandomSelection = targetPercentageForRandomSelection;
    }

    public int getOnLinePinCapability() {
        return onLinePinCapability;
    }

    public void setOnLinePinCapability(int onLinePinCapability) {
        this.onLinePinCapability = onLinePinCapability;
    }

    public byte[] getEcTransLimit() {
        return ecTransLimit;
    }

    public void setEcTransLimit(byte[] ecTransLimit) {
        this.ecTransLimit = ecTransLimit;
    }

    public byte[] getNciccOffLineFloorLimit() {
        return nciccOffLineFloorLimit;
    }

    public void setNciccOffLineFloorLimit(byte[] nciccOffLineFloorLimit) {
        this.nciccOffLineFloorLimit = nciccOffLineFloorLimit;
    }

    public byte[] getNciccTransLimit() {
        return nciccTransLimit;
    }

    public void setNciccTransLimit(byte[] nciccTransLimit) {
        this.nciccTransLimit = nciccTransLimit;
    }

    public byte[] getNciccCVMLimit() {
        return nciccCVMLimit;
    }

    public void setNciccCVMLimit(byte[] nciccCVMLimit) {
        this.nciccCVMLimit = nciccCVMLimit;
    }

    public int getEcCapability() {
        return ecCapability;
    }

    public void setEcCapability(int ecCapability) {
        this.ecCapability = ecCapability;
    }

    public int getCoreConfigType() {
        return coreConfigType;
    }

    public void setCoreConfigType(int coreConfigType) {
        this.coreConfigType = coreConfigType;
    }

    public byte[] getRiskManagmentData() {
        return riskManagmentData;
    }

    public void setRiskManagmentData(byte[] riskManagmentData) {
        this.riskManagmentData = riskManagmentData;
    }
}
