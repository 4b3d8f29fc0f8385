/*
 * Declares setters for the online PIN and field encryption settings, and startQPBOC overloads that
 * each run a contactless transaction within a timeout and return the kernel's EmvTransInfo.
 */
package com.newland.mtype.module.common.emv;

import com.newland.mtype.Module;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

/** The contactless quick-payment (qPBOC) transaction. */
public interface QPBOCModule extends Module {
    void setOnlinePinConfig(OnlinePinConfig config);

    void setPBOCEncryConfig(PBOCEncryConfig config);

    EmvTransInfo startQPBOC(int cardType, int subTrmnlType, BigDecimal transAmt, long timeout, TimeUnit unit, boolean flowControl);

    /**
     * Adds otherAmt, the second amount beside transAmt, to the overload above.
     */
    EmvTransInfo startQPBOC(int cardType, int subTrmnlType, BigDecimal transAmt, BigDecimal otherAmt, long timeout, TimeUnit unit, boolean flowControl);

    EmvTransInfo startQPBOC(BigDecimal amt, long timeout, TimeUnit unit);
}
