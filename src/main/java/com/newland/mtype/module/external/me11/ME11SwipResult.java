package com.newland.mtype.module.external.me11;

import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.swiper.Account;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwipResultType;

/** The result of an ME11 card read: the tracks and the readers the card was read through. */
public class ME11SwipResult extends SwipResult {
    private ModuleType[] readModules;

    /**
     * A successful read. trackDatas holds the tracks when the channel returns them as one block
     * rather than one by one.
     */
    public ME11SwipResult(Account account, ModuleType[] readModules, byte[] firstTrackData, byte[] secondTrackData,
                      byte[] thirdTrackData, byte[] trackDatas, String validDate, String serviceCode, byte[] ksn,
                      byte[] extInfo) {
        super(account, null, firstTrackData, secondTrackData, thirdTrackData, trackDatas, validDate, serviceCode, ksn,
                extInfo);
        this.readModules = readModules;
    }

    public ME11SwipResult(SwipResultType rsltType) {
        super(rsltType);
    }

    public ModuleType[] getReadModules() {
        return readModules;
    }
}
