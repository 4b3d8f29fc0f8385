/*
 * Declares the calls that steer one EMV transaction. A startEmv overload begins it. The
 * application choice, the transfer confirmation, the PIN result and the issuer's reply are then
 * fed back to the kernel. cancelEmv ends it, and getCardInfo and getTransferInfo read the
 * requested tags.
 */
package com.newland.mtype.module.common.emv;

import java.math.BigDecimal;
import java.util.Set;

/** Drives one EMV transaction; its steps are reported to an {@link EmvControllerListener}. */
public interface EmvTransController {
    void startEmv(int transMode, int transType, BigDecimal amt, BigDecimal otherAmt, boolean firstAfterReset);

    void startEmv(int transMode, int transType, BigDecimal amt, boolean firstAfterReset);

    /**
     * This overload takes no transMode or transType, unlike the two above.
     */
    void startEmv(BigDecimal amt, BigDecimal otherAmt, boolean firstAfterReset);

    void selectApplication(byte[] aid);

    void transferConfirm(boolean confirm);

    void sendPinInputResult(int pinResult, byte[] pinBlock);

    EmvTransInfo secondIssuance(SecondIssuanceRequest request);

    void cancelEmv();

    void cancelEmv(boolean online);

    EmvCardInfo getCardInfo(Set<Integer> tags);

    EmvTransInfo getTransferInfo(Set<Integer> tags);
}
