package com.pnsol.sdk.miura.emv.tlv;

/** Hex conversions for card data. */
public final class ISOUtil {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private ISOUtil() {
    }

    /** Upper-case hex of the bytes. */
    public static String hexString(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b) {
            sb.append(HEX[(x >> 4) & 0x0F]).append(HEX[x & 0x0F]);
        }
        return sb.toString();
    }

    /** The bytes of a hex string (an odd last digit is ignored). */
    public static byte[] hex2byte(String s) {
        byte[] d = new byte[s.length() / 2];
        for (int i = 0; i < d.length; i++) {
            d[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return d;
    }
}
