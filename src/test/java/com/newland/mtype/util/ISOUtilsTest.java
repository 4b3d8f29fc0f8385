package com.newland.mtype.util;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * The packing rules the device jobs rest on: key envelopes and issuer data arrive as hex strings
 * packed to BCD (letters included), the frame length is BCD, and the EMV error code is a
 * little-endian signed int.
 */
public class ISOUtilsTest {

    @Test
    public void str2bcdPacksHexLettersAndPadsOddCountsOnTheChosenSide() {
        assertArrayEquals(new byte[]{(byte) 0x9F, 0x26, (byte) 0xAB}, ISOUtils.str2bcd("9F26aB", true));
        assertArrayEquals(new byte[]{0x01, 0x23}, ISOUtils.str2bcd("123", true));
        assertArrayEquals(new byte[]{0x12, 0x30}, ISOUtils.str2bcd("123", false));
        assertEquals("123", ISOUtils.bcd2str(new byte[]{0x01, 0x23}, 0, 3, true));
        assertEquals("4761E0", ISOUtils.bcd2str(new byte[]{0x47, 0x61, (byte) 0xE0}, 0, 6, false));
    }

    @Test
    public void frameLengthIsFourBcdDigits() {
        assertArrayEquals(new byte[]{0x00, 0x14}, ISOUtils.intToBCD(14, 4, true));
        assertEquals(1234, ISOUtils.bcdToInt(new byte[]{0x12, 0x34}, 0, 4, true));
    }

    @Test
    public void integersAndHexRoundTrip() {
        assertEquals(-18, ISOUtils.bytesToInt(new byte[]{(byte) 0xEE, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF}, 0, 4, false));
        assertArrayEquals(new byte[]{0x00, (byte) 0x9F, 0x02}, ISOUtils.packIntToBytes(0x9F02, 3, true));
        assertArrayEquals(new byte[]{(byte) 0x9F, 0x02}, ISOUtils.intToBytes(0x9F02, true));
        assertArrayEquals(new byte[]{0x0A, (byte) 0xBC}, ISOUtils.hex2byte("abc"));
        assertEquals("0ABC", ISOUtils.hexString(new byte[]{0x0A, (byte) 0xBC}));
    }
}
