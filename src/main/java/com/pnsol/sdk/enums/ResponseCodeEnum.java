/*
 * Maps two-digit host response codes to user-facing status text. Each constant is named R followed
 * by its code, so valueOf("R" + code) finds it. valueOf throws IllegalArgumentException for a code
 * with no constant, such as "09". There is no reverse lookup method here, so finding a constant by
 * code means looping over values() and comparing getCode(). Three texts begin with "Approved": 00,
 * 10 and 11.
 */
package com.pnsol.sdk.enums;

/** Host (ISO 8583) response codes; getCode() is the code, toString() the status shown to the user. */
public enum ResponseCodeEnum {
    R00("00", "Approved"),
    R01("01", "Refer to card issuer"),
    R02("02", "Refer to card issuer, special condition"),
    R03("03", "Invalid merchant"),
    R04("04", "Pick up card"),
    R05("05", "Do not honour"),
    R06("06", "Error"),
    R07("07", "Pick up card, special condition"),
    R08("08", "Honour with identification"),
    R10("10", "Approved for partial amount"),
    R11("11", "Approved (VIP)"),
    R12("12", "Invalid transaction"),
    R13("13", "Invalid amount"),
    R14("14", "Invalid card number"),
    R15("15", "No such issuer"),
    R19("19", "Re-enter transaction"),
    R21("21", "No action taken"),
    R25("25", "Unable to locate record"),
    R30("30", "Format error"),
    R31("31", "Bank not supported by switch"),
    R33("33", "Expired card, pick up"),
    R34("34", "Suspected fraud, pick up"),
    R36("36", "Restricted card, pick up"),
    R38("38", "PIN tries exceeded, pick up"),
    R39("39", "No credit account"),
    R40("40", "Requested function not supported"),
    R41("41", "Lost card"),
    R43("43", "Stolen card"),
    R51("51", "Insufficient funds"),
    R52("52", "No checking account"),
    R53("53", "No savings account"),
    R54("54", "Expired card"),
    R55("55", "Incorrect PIN"),
    R56("56", "No card record"),
    R57("57", "Transaction not permitted to cardholder"),
    R58("58", "Transaction not permitted to terminal"),
    R59("59", "Suspected fraud"),
    R61("61", "Exceeds withdrawal amount limit"),
    R62("62", "Restricted card"),
    R63("63", "Security violation"),
    R65("65", "Exceeds withdrawal frequency limit"),
    R68("68", "Response received too late"),
    R75("75", "PIN tries exceeded"),
    R76("76", "Invalid account"),
    R77("77", "Original transaction not found"),
    R78("78", "Card not activated"),
    R85("85", "No reason to decline"),
    R89("89", "Invalid terminal"),
    R91("91", "Issuer or switch inoperative"),
    R92("92", "Routing error"),
    R94("94", "Duplicate transaction"),
    R96("96", "System malfunction");

    /**
     * The code stays a String so its leading zero survives: R05 gives "05", which equals neither
     * the number 5 nor the string "5".
     */
    private final String code;
    private final String text;

    ResponseCodeEnum(String code, String text) {
        this.code = code;
        this.text = text;
    }

    public String getCode() {
        return code;
    }

    /**
     * Overridden so string concatenation, String.valueOf and list adapters show the text; for
     * example "" + R51 is "Insufficient funds". name() still returns "R51", and valueOf matches
     * names, not this text.
     */
    @Override
    public String toString() {
        return text;
    }
}
