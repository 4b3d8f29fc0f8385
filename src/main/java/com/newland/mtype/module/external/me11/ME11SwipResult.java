package com.newland.mtype.module.external.me11;

import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.swiper.Account;
import com.newland.mtype.module.common.swiper.SwipResultType;

/** The result of an ME11 card read: the tracks and the readers the card was read through. */
public class ME11SwipResult {
    private final SwipResultType rsltType;
    private Account account;
    private ModuleType[] readModules;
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
    public ME11SwipResult(Account account, ModuleType[] readModules, byte[] firstTrackData, byte[] secondTrackData,
                      byte[] thirdTrackData, byte[] trackDatas, String validDate, String serviceCode, byte[] ksn,
                      byte[] extInfo) {
        this.rsltType = SwipResultType.SUCCESS;
        this.account = account;
        this.readModules = readModules;
        this.firstTrackData = firstTrackData;
        this.secondTrackData = secondTrackData;
        this.thirdTrackData = thirdTrackData;
        this.trackDatas = trackDatas;
        this.validDate = validDate;
        this.serviceCode = serviceCode;
        this.ksn = ksn;
        this.extInfo = extInfo;
    }

    public ME11SwipResult(SwipResultType rsltType) {
        this.rsltType = rsltType;
    }

    public SwipResultType getRsltType() {
        return rsltType;
    }

    public Account getAccount() {
        return account;
    }

    public ModuleType[] getReadModules() {
        return readModules;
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
