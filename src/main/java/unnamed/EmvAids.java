/*
 * Holds eighteen AID parameter groups and twenty-five contactless limit groups as package-private
 * static byte arrays, each built once at class initialisation by hex() from a hex literal. Fields
 * belong together only by the number at the end of their names: the AID groups are numbered 1 to
 * 10 and 18 to 25, the limit groups 1 to 25, and riskData exists only for 24 and 25. Callers read
 * each field by name, and the class offers no list or lookup, so a new group also needs its reader
 * to name it.
 */
package unnamed;

/**
 * Test terminal AID parameter table (made-up data): proprietary, non-registered AIDs (first
 * nibble F) with their application version, terminal action codes, floor limits, default DDOL
 * and contactless limits. Loaded into the reader by PaymentDevice when it has no DUKPT key.
 */
final class EmvAids {

    /**
     * Private and empty: the class only carries constants and is never instantiated.
     */
    private EmvAids() {
    }

    /**
     * Seven bytes, F0 00 00 00 02 01 10. In every group the sixth byte is the group number (01
     * here, 0A in group 10, 12 in group 18) and the last is 10. The fifth follows the group number
     * mod 3: remainder 1 gives 02, 2 gives 03, 0 gives 01. So no two AIDs in the class are equal.
     */
    static final byte[] aid1 = hex("F0000000020110");
    /**
     * Two bytes, 00 02. This field and the seven after it hold the same bytes in every AID group;
     * only the AID differs.
     */
    static final byte[] appVersion1 = hex("0002");
    /**
     * Default, online and denial action codes are all five bytes wide. Each group has its own
     * arrays, so a change meant for one scheme belongs in that group only.
     */
    static final byte[] tacDefault1 = hex("F850ACA000");
    static final byte[] tacOnline1 = hex("F850ACF800");
    static final byte[] tacDenial1 = hex("0010000000");
    /**
     * Four bytes, while the offlineFloorLimit fields further down are six; the two are separate
     * values set independently.
     */
    static final byte[] floorLimit1 = hex("00000000");
    /**
     * Four bytes like floorLimit, and the same in every group.
     */
    static final byte[] threshold1 = hex("00000000");
    /**
     * Three bytes, 9F 37 04, unchanged across groups.
     */
    static final byte[] ddol1 = hex("9F3704");
    /**
     * Six bytes, 00 00 00 10 00 00. Compared byte by byte it is lower than every cvmLimit (00 00
     * 00 20 00 00) and every nciccTransLimit (00 00 00 50 00 00) below.
     */
    static final byte[] ecTransLimit1 = hex("000000100000");

    /**
     * Group 2: 2 mod 3 is 2, so the fifth AID byte is 03, and the sixth is 02.
     */
    static final byte[] aid2 = hex("F0000000030210");
    static final byte[] appVersion2 = hex("0002");
    static final byte[] tacDefault2 = hex("F850ACA000");
    static final byte[] tacOnline2 = hex("F850ACF800");
    static final byte[] tacDenial2 = hex("0010000000");
    static final byte[] floorLimit2 = hex("00000000");
    static final byte[] threshold2 = hex("00000000");
    static final byte[] ddol2 = hex("9F3704");
    static final byte[] ecTransLimit2 = hex("000000100000");

    /**
     * Group 3: remainder 0 gives 01 in the fifth byte; the sixth byte is 03.
     */
    static final byte[] aid3 = hex("F0000000010310");
    static final byte[] appVersion3 = hex("0002");
    static final byte[] tacDefault3 = hex("F850ACA000");
    static final byte[] tacOnline3 = hex("F850ACF800");
    static final byte[] tacDenial3 = hex("0010000000");
    static final byte[] floorLimit3 = hex("00000000");
    static final byte[] threshold3 = hex("00000000");
    static final byte[] ddol3 = hex("9F3704");
    static final byte[] ecTransLimit3 = hex("000000100000");

    /**
     * Group 4 starts the 02, 03, 01 cycle of the fifth byte again.
     */
    static final byte[] aid4 = hex("F0000000020410");
    static final byte[] appVersion4 = hex("0002");
    static final byte[] tacDefault4 = hex("F850ACA000");
    static final byte[] tacOnline4 = hex("F850ACF800");
    static final byte[] tacDenial4 = hex("0010000000");
    static final byte[] floorLimit4 = hex("00000000");
    static final byte[] threshold4 = hex("00000000");
    static final byte[] ddol4 = hex("9F3704");
    static final byte[] ecTransLimit4 = hex("000000100000");

    /**
     * Group 5: fifth byte 03, sixth byte 05.
     */
    static final byte[] aid5 = hex("F0000000030510");
    static final byte[] appVersion5 = hex("0002");
    static final byte[] tacDefault5 = hex("F850ACA000");
    static final byte[] tacOnline5 = hex("F850ACF800");
    static final byte[] tacDenial5 = hex("0010000000");
    static final byte[] floorLimit5 = hex("00000000");
    static final byte[] threshold5 = hex("00000000");
    static final byte[] ddol5 = hex("9F3704");
    static final byte[] ecTransLimit5 = hex("000000100000");

    static final byte[] aid6 = hex("F0000000010610");
    static final byte[] appVersion6 = hex("0002");
    static final byte[] tacDefault6 = hex("F850ACA000");
    static final byte[] tacOnline6 = hex("F850ACF800");
    static final byte[] tacDenial6 = hex("0010000000");
    static final byte[] floorLimit6 = hex("00000000");
    static final byte[] threshold6 = hex("00000000");
    static final byte[] ddol6 = hex("9F3704");
    static final byte[] ecTransLimit6 = hex("000000100000");

    static final byte[] aid7 = hex("F0000000020710");
    static final byte[] appVersion7 = hex("0002");
    static final byte[] tacDefault7 = hex("F850ACA000");
    static final byte[] tacOnline7 = hex("F850ACF800");
    static final byte[] tacDenial7 = hex("0010000000");
    static final byte[] floorLimit7 = hex("00000000");
    static final byte[] threshold7 = hex("00000000");
    static final byte[] ddol7 = hex("9F3704");
    static final byte[] ecTransLimit7 = hex("000000100000");

    /**
     * Group 8: fifth byte 03, sixth byte 08.
     */
    static final byte[] aid8 = hex("F0000000030810");
    static final byte[] appVersion8 = hex("0002");
    static final byte[] tacDefault8 = hex("F850ACA000");
    static final byte[] tacOnline8 = hex("F850ACF800");
    static final byte[] tacDenial8 = hex("0010000000");
    static final byte[] floorLimit8 = hex("00000000");
    static final byte[] threshold8 = hex("00000000");
    static final byte[] ddol8 = hex("9F3704");
    static final byte[] ecTransLimit8 = hex("000000100000");

    static final byte[] aid9 = hex("F0000000010910");
    static final byte[] appVersion9 = hex("0002");
    static final byte[] tacDefault9 = hex("F850ACA000");
    static final byte[] tacOnline9 = hex("F850ACF800");
    static final byte[] tacDenial9 = hex("0010000000");
    static final byte[] floorLimit9 = hex("00000000");
    static final byte[] threshold9 = hex("00000000");
    static final byte[] ddol9 = hex("9F3704");
    static final byte[] ecTransLimit9 = hex("000000100000");

    /**
     * Group 10: the sixth byte is written in hex, 0A, not as the digits 10.
     */
    static final byte[] aid10 = hex("F0000000020A10");
    static final byte[] appVersion10 = hex("0002");
    static final byte[] tacDefault10 = hex("F850ACA000");
    static final byte[] tacOnline10 = hex("F850ACF800");
    static final byte[] tacDenial10 = hex("0010000000");
    static final byte[] floorLimit10 = hex("00000000");
    static final byte[] threshold10 = hex("00000000");
    static final byte[] ddol10 = hex("9F3704");
    static final byte[] ecTransLimit10 = hex("000000100000");

    /**
     * Numbering resumes at 18, with sixth byte 12, hex for 18. The class has no AID group numbered
     * 11 to 17, though limit groups with those numbers exist below.
     */
    static final byte[] aid18 = hex("F0000000011210");
    static final byte[] appVersion18 = hex("0002");
    static final byte[] tacDefault18 = hex("F850ACA000");
    static final byte[] tacOnline18 = hex("F850ACF800");
    static final byte[] tacDenial18 = hex("0010000000");
    static final byte[] floorLimit18 = hex("00000000");
    static final byte[] threshold18 = hex("00000000");
    static final byte[] ddol18 = hex("9F3704");
    static final byte[] ecTransLimit18 = hex("000000100000");

    static final byte[] aid19 = hex("F0000000021310");
    static final byte[] appVersion19 = hex("0002");
    static final byte[] tacDefault19 = hex("F850ACA000");
    static final byte[] tacOnline19 = hex("F850ACF800");
    static final byte[] tacDenial19 = hex("0010000000");
    static final byte[] floorLimit19 = hex("00000000");
    static final byte[] threshold19 = hex("00000000");
    static final byte[] ddol19 = hex("9F3704");
    static final byte[] ecTransLimit19 = hex("000000100000");

    static final byte[] aid20 = hex("F0000000031410");
    static final byte[] appVersion20 = hex("0002");
    static final byte[] tacDefault20 = hex("F850ACA000");
    static final byte[] tacOnline20 = hex("F850ACF800");
    static final byte[] tacDenial20 = hex("0010000000");
    static final byte[] floorLimit20 = hex("00000000");
    static final byte[] threshold20 = hex("00000000");
    static final byte[] ddol20 = hex("9F3704");
    static final byte[] ecTransLimit20 = hex("000000100000");

    /**
     * Group 21: remainder 0 gives 01 in the fifth byte, and the sixth byte is 15, hex for 21.
     */
    static final byte[] aid21 = hex("F0000000011510");
    static final byte[] appVersion21 = hex("0002");
    static final byte[] tacDefault21 = hex("F850ACA000");
    static final byte[] tacOnline21 = hex("F850ACF800");
    static final byte[] tacDenial21 = hex("0010000000");
    static final byte[] floorLimit21 = hex("00000000");
    static final byte[] threshold21 = hex("00000000");
    static final byte[] ddol21 = hex("9F3704");
    static final byte[] ecTransLimit21 = hex("000000100000");

    static final byte[] aid22 = hex("F0000000021610");
    static final byte[] appVersion22 = hex("0002");
    static final byte[] tacDefault22 = hex("F850ACA000");
    static final byte[] tacOnline22 = hex("F850ACF800");
    static final byte[] tacDenial22 = hex("0010000000");
    static final byte[] floorLimit22 = hex("00000000");
    static final byte[] threshold22 = hex("00000000");
    static final byte[] ddol22 = hex("9F3704");
    static final byte[] ecTransLimit22 = hex("000000100000");

    static final byte[] aid23 = hex("F0000000031710");
    static final byte[] appVersion23 = hex("0002");
    static final byte[] tacDefault23 = hex("F850ACA000");
    static final byte[] tacOnline23 = hex("F850ACF800");
    static final byte[] tacDenial23 = hex("0010000000");
    static final byte[] floorLimit23 = hex("00000000");
    static final byte[] threshold23 = hex("00000000");
    static final byte[] ddol23 = hex("9F3704");
    static final byte[] ecTransLimit23 = hex("000000100000");

    /**
     * Groups 24 and 25 are the only AID groups with a riskData field at the end of the class.
     */
    static final byte[] aid24 = hex("F0000000011810");
    static final byte[] appVersion24 = hex("0002");
    static final byte[] tacDefault24 = hex("F850ACA000");
    static final byte[] tacOnline24 = hex("F850ACF800");
    static final byte[] tacDenial24 = hex("0010000000");
    static final byte[] floorLimit24 = hex("00000000");
    static final byte[] threshold24 = hex("00000000");
    static final byte[] ddol24 = hex("9F3704");
    static final byte[] ecTransLimit24 = hex("000000100000");

    /**
     * Group 25: 25 mod 3 is 1, so the fifth byte is 02, and the sixth is 19.
     */
    static final byte[] aid25 = hex("F0000000021910");
    static final byte[] appVersion25 = hex("0002");
    static final byte[] tacDefault25 = hex("F850ACA000");
    static final byte[] tacOnline25 = hex("F850ACF800");
    static final byte[] tacDenial25 = hex("0010000000");
    static final byte[] floorLimit25 = hex("00000000");
    static final byte[] threshold25 = hex("00000000");
    static final byte[] ddol25 = hex("9F3704");
    static final byte[] ecTransLimit25 = hex("000000100000");

    /**
     * Limit group 1 of 25. Every group holds the same three six-byte values, and a group is tied
     * to an AID only by the number in its names.
     */
    static final byte[] offlineFloorLimit1 = hex("000000000000");
    /**
     * 00 00 00 50 00 00, the highest of the three limits in each group.
     */
    static final byte[] nciccTransLimit1 = hex("000000500000");
    /**
     * 00 00 00 20 00 00, between ecTransLimit and nciccTransLimit.
     */
    static final byte[] cvmLimit1 = hex("000000200000");

    static final byte[] offlineFloorLimit2 = hex("000000000000");
    static final byte[] nciccTransLimit2 = hex("000000500000");
    static final byte[] cvmLimit2 = hex("000000200000");

    static final byte[] offlineFloorLimit3 = hex("000000000000");
    static final byte[] nciccTransLimit3 = hex("000000500000");
    static final byte[] cvmLimit3 = hex("000000200000");

    static final byte[] offlineFloorLimit4 = hex("000000000000");
    static final byte[] nciccTransLimit4 = hex("000000500000");
    static final byte[] cvmLimit4 = hex("000000200000");

    static final byte[] offlineFloorLimit5 = hex("000000000000");
    static final byte[] nciccTransLimit5 = hex("000000500000");
    static final byte[] cvmLimit5 = hex("000000200000");

    static final byte[] offlineFloorLimit6 = hex("000000000000");
    static final byte[] nciccTransLimit6 = hex("000000500000");
    static final byte[] cvmLimit6 = hex("000000200000");

    static final byte[] offlineFloorLimit7 = hex("000000000000");
    static final byte[] nciccTransLimit7 = hex("000000500000");
    static final byte[] cvmLimit7 = hex("000000200000");

    static final byte[] offlineFloorLimit8 = hex("000000000000");
    static final byte[] nciccTransLimit8 = hex("000000500000");
    static final byte[] cvmLimit8 = hex("000000200000");

    static final byte[] offlineFloorLimit9 = hex("000000000000");
    static final byte[] nciccTransLimit9 = hex("000000500000");
    static final byte[] cvmLimit9 = hex("000000200000");

    static final byte[] offlineFloorLimit10 = hex("000000000000");
    static final byte[] nciccTransLimit10 = hex("000000500000");
    static final byte[] cvmLimit10 = hex("000000200000");

    /**
     * Groups 11 to 17 have no AID fields with the same number in this class.
     */
    static final byte[] offlineFloorLimit11 = hex("000000000000");
    static final byte[] nciccTransLimit11 = hex("000000500000");
    static final byte[] cvmLimit11 = hex("000000200000");

    static final byte[] offlineFloorLimit12 = hex("000000000000");
    static final byte[] nciccTransLimit12 = hex("000000500000");
    static final byte[] cvmLimit12 = hex("000000200000");

    static final byte[] offlineFloorLimit13 = hex("000000000000");
    static final byte[] nciccTransLimit13 = hex("000000500000");
    static final byte[] cvmLimit13 = hex("000000200000");

    static final byte[] offlineFloorLimit14 = hex("000000000000");
    static final byte[] nciccTransLimit14 = hex("000000500000");
    static final byte[] cvmLimit14 = hex("000000200000");

    static final byte[] offlineFloorLimit15 = hex("000000000000");
    static final byte[] nciccTransLimit15 = hex("000000500000");
    static final byte[] cvmLimit15 = hex("000000200000");

    static final byte[] offlineFloorLimit16 = hex("000000000000");
    static final byte[] nciccTransLimit16 = hex("000000500000");
    static final byte[] cvmLimit16 = hex("000000200000");

    static final byte[] offlineFloorLimit17 = hex("000000000000");
    static final byte[] nciccTransLimit17 = hex("000000500000");
    static final byte[] cvmLimit17 = hex("000000200000");

    /**
     * From group 18 on, each limit group again has an AID group with the same number.
     */
    static final byte[] offlineFloorLimit18 = hex("000000000000");
    static final byte[] nciccTransLimit18 = hex("000000500000");
    static final byte[] cvmLimit18 = hex("000000200000");

    static final byte[] offlineFloorLimit19 = hex("000000000000");
    static final byte[] nciccTransLimit19 = hex("000000500000");
    static final byte[] cvmLimit19 = hex("000000200000");

    static final byte[] offlineFloorLimit20 = hex("000000000000");
    static final byte[] nciccTransLimit20 = hex("000000500000");
    static final byte[] cvmLimit20 = hex("000000200000");

    static final byte[] offlineFloorLimit21 = hex("000000000000");
    static final byte[] nciccTransLimit21 = hex("000000500000");
    static final byte[] cvmLimit21 = hex("000000200000");

    static final byte[] offlineFloorLimit22 = hex("000000000000");
    static final byte[] nciccTransLimit22 = hex("000000500000");
    static final byte[] cvmLimit22 = hex("000000200000");

    static final byte[] offlineFloorLimit23 = hex("000000000000");
    static final byte[] nciccTransLimit23 = hex("000000500000");
    static final byte[] cvmLimit23 = hex("000000200000");

    static final byte[] offlineFloorLimit24 = hex("000000000000");
    static final byte[] nciccTransLimit24 = hex("000000500000");
    static final byte[] cvmLimit24 = hex("000000200000");

    /**
     * The last limit group; its matching fields are aid25 and riskData25.
     */
    static final byte[] offlineFloorLimit25 = hex("000000000000");
    static final byte[] nciccTransLimit25 = hex("000000500000");
    static final byte[] cvmLimit25 = hex("000000200000");

    /**
     * Eight bytes, 6C 00 80 00 00 00 00 00, the same in both groups.
     */
    static final byte[] riskData24 = hex("6C00800000000000");
    static final byte[] riskData25 = hex("6C00800000000000");

    /**
     * Each field initialiser calls this once, so every field owns its own array, made when the
     * class initialises. The references are final but the bytes are not: a write into one array
     * would be seen by every later reader of that field.
     */
    private static byte[] hex(String s) {
        return com.pnsol.sdk.miura.emv.tlv.ISOUtil.hex2byte(s);
    }
}
