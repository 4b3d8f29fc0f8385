package com.newland.mtype.module.common.emv;

import java.util.Set;

/** The account data read from a chip card. */
public class EmvCardInfo {
    private final String cardNo;
    private final String interface_device_serial_number;
    private final String cardSequenceNumber;
    private final String cardExpirationDate;

    public EmvCardInfo(String cardNo, String interface_device_serial_number, String cardSequenceNumber,
                       String cardExpirationDate) {
        this.cardNo = cardNo;
        this.interface_device_serial_number = interface_device_serial_number;
        this.cardSequenceNumber = cardSequenceNumber;
        this.cardExpirationDate = cardExpirationDate;
    }

    /** The tags whose values the fields of the class hold. */
    public static Set<Integer> getRelativeTags(Class<?> clazz) {
        return EmvTransInfo.getRelativeTags(clazz);
    }
}
