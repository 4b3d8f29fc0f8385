/*
 * Carries what a card read produced: the result type, account, reader module, track data (one by
 * one or as a block), expiry, service code, KSN and extra data. The full constructor always marks
 * the result SUCCESS. The one-argument constructor sets only the type, so every other getter then
 * returns null. No field changes after construction, and the byte arrays are handed out as stored.
 */
package com.newland.mtype.module.common.swiper;

import com.newland.mtype.ModuleType;

/** The result of reading a card's tracks; on failure only the result type is set. */
public class SwipResult {
    /**
     * Final and set by both constructors. Callers should check it before reading the other fields,
     * which stay null on failure.
     */
    private final SwipResultType rsltType;
    private Account account;
    private ModuleType readModule;
    private byte[] firstTrackData;
    private byte[] secondTrackData;
    private byte[] thirdTrackData;
    private byte[] trackDatas;
    private String validDate;
    private String serviceCode;
    private byte[] ksn;
    private byte[] extInfo;

    /**
     * A successful read. trackDatas holds the tracks when the channel returns them as one block
     * rather than one by one.
     */
    public SwipResult(Account account, ModuleType readModule, byte[] firstTrackData, byte[] secondTrackData,
                      byte[] thirdTrackData, byte[] trackDatas, String validDate, String serviceCode, byte[] ksn,
                      byte[] extInfo) {
        // Success follows from having the data, so a failed result can never carry tracks.
        this.rsltType = SwipResultType.SUCCESS;
        this.account = account;
        this.readModule = readModule;
        this.firstTrackData = firstTrackData;
        this.secondTrackData = secondTrackData;
        this.thirdTrackData = thirdTrackData;
        this.trackDatas = trackDatas;
        this.validDate = validDate;
        this.serviceCode = serviceCode;
        this.ksn = ksn;
        this.extInfo = extInfo;
    }

    /**
     * Any type may be passed here, SUCCESS included, which yields a success with no data.
     */
    public SwipResult(SwipResultType rsltType) {
        this.rsltType = rsltType;
    }

    public SwipResultType getRsltType() {
        return rsltType;
    }

    public Account getAccount() {
        return account;
    }

    public ModuleType getReadModule() {
        return readModule;
    }

    public byte[] getFirstTrackData() {
        return firstTrackData;
    }

    public byte[] getSecondTrackData() {
        return secondTrackData;
    }

    public byte[] getThirdTrackData() {
        return thirdTrackData;
    }

    public byte[] getTrackDatas() {
        return trackDatas;
    }

    /** Expiry date, YYMM. */
    public String getValidDate() {
        return validDate;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public byte[] getKsn() {
        return ksn;
    }

    public byte[] getExtInfo() {
        return extInfo;
    }
}
