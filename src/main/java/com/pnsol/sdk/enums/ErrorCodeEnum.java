/*
 * A fixed catalogue of SDK errors, each pairing an MPAY code with a user-facing message; toString,
 * which joins the two, is the only way to read either. Codes run from MPAY-1001 to MPAY-1038 in
 * declaration order, grouped as device, installation id, Bluetooth and card reader, server, JSON,
 * hashing and tip failures.
 */
package com.pnsol.sdk.enums;

/** SDK error codes; toString() gives the code and the message shown to the user. */
public enum ErrorCodeEnum {
    /**
     * Device and SIM lookups, MPAY-1001 to MPAY-1012.
     */
    ANDROID_DEVICE_ID_NOT_FOUND("MPAY-1001", "Device id not found."),
    ANDROID_DEVICE_IMEI_NO_NOT_FOUND("MPAY-1002", "Device IMEI number not found."),
    ANDROID_DEVICE_MOBILE_NO_NOT_FOUND("MPAY-1003", "Device mobile number not found."),
    ANDROID_DEVICE_OS_NAME_NOT_FOUND("MPAY-1004", "Device OS name not found."),
    ANDROID_DEVICE_OS_VERSION_NOT_FOUND("MPAY-1005", "Device OS version not found."),
    ANDROID_DEVICE_SIM_NO_NOT_FOUND("MPAY-1006", "SIM serial number not found."),
    ANDROID_DEVICE_SIM_STATE_ABSENT("MPAY-1007", "No SIM card in the device."),
    ANDROID_DEVICE_SIM_STATE_NETWORK_LOCKED("MPAY-1008", "SIM card is network locked."),
    ANDROID_DEVICE_SIM_STATE_PIN_REQUIRED("MPAY-1009", "SIM card PIN required."),
    ANDROID_DEVICE_SIM_STATE_PUK_REQUIRED("MPAY-1010", "SIM card PUK required."),
    ANDROID_DEVICE_SIM_STATE_UNKNOWN("MPAY-1011", "SIM card state unknown."),
    ANDROID_DEVICE_TIME_STAMP_EXCEPTION("MPAY-1012", "Device time stamp not available."),
    /**
     * Installation id read failures, MPAY-1013 to MPAY-1015.
     */
    APPLICATION_UNIQUE_ID_FILE_NOT_FOUND_EXCEPTION("MPAY-1013", "Installation id file not found."),
    APPLICATION_UNIQUE_ID_IO_EXCEPTION("MPAY-1014", "Installation id could not be read."),
    APPLICATION_UNIQUE_ID_NULL_POINTER_EXCEPTION("MPAY-1015", "Installation id missing."),
    /**
     * Bluetooth and card reader pairing, MPAY-1016 to MPAY-1022.
     */
    BLUETOOTH_DOES_NOT_SUPPORT_EXCEPTION("MPAY-1016", "Bluetooth is not supported on this device."),
    BLUETOOTH_ILLEGAL_STATE_EXCEPTION("MPAY-1017", "Bluetooth is in an illegal state."),
    BLUETOOTH_IO_EXCEPTION("MPAY-1018", "Bluetooth connection failed."),
    BLUETOOTH_IO_EXCEPTION_AFTER_APPLICATION_SLEEP_INTERRUPTED_EXCEPTION("MPAY-1019", "Bluetooth connection failed after retry wait."),
    BLUETOOTH_MAC_ADDRESS_INVALID_EXCEPTION("MPAY-1020", "Card reader Bluetooth address is invalid."),
    CARD_READER_STATE_BOND_BONDING_EXCEPTION("MPAY-1021", "Card reader is still pairing."),
    CARD_READER_STATE_BOND_NONE_EXCEPTION("MPAY-1022", "Card reader is not paired."),
    /**
     * Server calls, MPAY-1023 to MPAY-1028.
     */
    CLIENT_PROTOCOL_EXCEPTION("MPAY-1023", "Server protocol error."),
    INTERRUPTED_IO_EXCEPTION("MPAY-1024", "Server connection interrupted."),
    SERVER_CONNECTION_TIMEOUT_EXCEPTION("MPAY-1025", "Server connection timed out."),
    SERVICE_IO_EXCEPTION("MPAY-1026", "Server not reachable."),
    SERVICE_UNKNOWN_EXCEPTION("MPAY-1027", "Server call failed."),
    URL_IS_INVALID("MPAY-1028", "Server address is invalid."),
    /**
     * JSON reading and writing, MPAY-1029 to MPAY-1034.
     */
    JSON_GENERATION_EXCEPTION("MPAY-1029", "Request could not be written."),
    JSON_IO_EXCEPTION("MPAY-1030", "Data could not be read or written."),
    JSON_MAPPING_EXCEPTION("MPAY-1031", "Data does not match the expected form."),
    JSON_NULL_POINTER_EXCEPTION("MPAY-1032", "No data received."),
    JSON_PARSE_EXCEPTION("MPAY-1033", "Server reply could not be read."),
    JSON_UNKNOWN_EXCEPTION("MPAY-1034", "Data conversion failed."),
    /**
     * Hashing and tip input, MPAY-1035 to MPAY-1038.
     */
    SHAH_512_HASH_NO_SUCH_ALGORITHM_EXCEPTION("MPAY-1035", "SHA-512 algorithm not found."),
    SHAH_512_HASH_NULL_POINTER_EXCEPTION("MPAY-1036", "Nothing to hash."),
    TIP_CALCULATION_NULL_POINTER_EXCEPTION("MPAY-1037", "Tip amount missing."),
    TIP_CALCULATION_NUMBER_FORMAT_EXCEPTION("MPAY-1038", "Tip amount is not a number.");

    /**
     * Both strings are fixed per constant and private with no getter, so a caller that needs the
     * code alone has to take it from toString.
     */
    private final String code;
    private final String message;

    ErrorCodeEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Message first, then the code in parentheses: ANDROID_DEVICE_ID_NOT_FOUND gives "Device id
     * not found. (MPAY-1001)". The codes are explicit strings, so reordering the constants keeps
     * each code but changes ordinal().
     */
    @Override
    public String toString() {
        return message + " (" + code + ")";
    }
}
