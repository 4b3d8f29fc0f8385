package com.newland.mtype.util;

import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtypex.module.common.emv.EmvPackager;
import com.newland.mtypex.tlv.SimpleTLVPackage;

/**
 * Byte helpers of the device protocol: hex strings, packed BCD (digits and the hex letters A-F,
 * two to a byte, high nibble first), integers of a given width, and the TLV package factories.
 */
public final class ISOUtils {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private ISOUtils() {
    }

    /** Upper-case hex digits of the bytes. */
    public static String hexString(byte[] b) {
        return b == null ? null : hexString(b, 0, b.length);
    }

    public static String hexString(byte[] b, int offset, int len) {
        StringBuilder sb = new StringBuilder(len * 2);
        for (int i = offset; i < offset + len; i++) {
            sb.append(HEX[(b[i] >> 4) & 0x0F]).append(HEX[b[i] & 0x0F]);
        }
        return sb.toString();
    }

    /** The bytes that hex digits stand for; an odd count gets a leading 0. */
    public static byte[] hex2byte(String s) {
        if (s.length() % 2 != 0) {
            s = "0" + s;
        }
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) ((Character.digit(s.charAt(2 * i), 16) << 4) | Character.digit(s.charAt(2 * i + 1), 16));
        }
        return b;
    }

    /**
     * Packs digits (0-9, A-F) two to a byte. An odd count is filled with a 0 nibble at the left
     * when padLeft, else at the right.
     */
    public static byte[] str2bcd(String s, boolean padLeft) {
        int len = s.length();
        byte[] d = new byte[(len + 1) / 2];
        int start = (len % 2 == 1 && padLeft) ? 1 : 0;
        for (int i = start; i < len + start; i++) {
            int digit = Character.digit(s.charAt(i - start), 16);
            d[i >> 1] |= (byte) (digit << ((i & 1) == 1 ? 0 : 4));
        }
        return d;
    }

    /**
     * Reads len digits of packed BCD from offset. With an odd len and padLeft the first nibble is
     * the filler and is skipped.
     */
    public static String bcd2str(byte[] b, int offset, int len, boolean padLeft) {
        StringBuilder d = new StringBuilder(len);
        int start = (len % 2 == 1 && padLeft) ? 1 : 0;
        for (int i = start; i < len + start; i++) {
            int shift = (i & 1) == 1 ? 0 : 4;
            d.append(HEX[(b[offset + (i >> 1)] >> shift) & 0x0F]);
        }
        return d.toString();
    }

    /** The value as digits decimal digits of packed BCD (the high digits cut when it has more). */
    public static byte[] intToBCD(int value, int digits, boolean padLeft) {
        String s = Integer.toString(value);
        if (s.length() < digits) {
            s = padleft(s, digits, '0');
        } else if (s.length() > digits) {
            s = s.substring(s.length() - digits);
        }
        return str2bcd(s, padLeft);
    }

    /** digits decimal digits of packed BCD as a number (a nibble above 9 still counts as its value). */
    public static int bcdToInt(byte[] b, int offset, int digits, boolean padLeft) {
        int v = 0;
        int start = (digits % 2 == 1 && padLeft) ? 1 : 0;
        for (int i = start; i < digits + start; i++) {
            int shift = (i & 1) == 1 ? 0 : 4;
            v = v * 10 + ((b[offset + (i >> 1)] >> shift) & 0x0F);
        }
        return v;
    }

    /** A len-byte integer from offset, most significant byte first when bigEndian. */
    public static int bytesToInt(byte[] b, int offset, int len, boolean bigEndian) {
        int v = 0;
        for (int i = 0; i < len; i++) {
            int idx = bigEndian ? offset + i : offset + len - 1 - i;
            v = (v << 8) | (b[idx] & 0xFF);
        }
        return v;
    }

    /** The low len bytes of value, most significant first when bigEndian. */
    public static byte[] packIntToBytes(int value, int len, boolean bigEndian) {
        byte[] b = new byte[len];
        for (int i = 0; i < len; i++) {
            byte v = (byte) (value >>> (8 * i));
            b[bigEndian ? len - 1 - i : i] = v;
        }
        return b;
    }

    /** A tag's bytes: as many as its value needs (at least one), high byte first when bigEndian. */
    public static byte[] intToBytes(int value, boolean bigEndian) {
        int len = 1;
        while (len < 4 && (value >>> (8 * len)) != 0) {
            len++;
        }
        return packIntToBytes(value, len, bigEndian);
    }

    public static byte[] concat(byte[] a, byte[] b) {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /** s left-filled with c up to len characters. */
    public static String padleft(String s, int len, char c) {
        StringBuilder sb = new StringBuilder(len);
        for (int i = s.length(); i < len; i++) {
            sb.append(c);
        }
        return sb.append(s).toString();
    }

    /**
     * Tags are held as the integer of their BER bytes (0x5A, 0x9F26, 0xDF8101), which is the form
     * every tag of the SDK already has, so the tag is returned as it is.
     */
    public static int toBERTLVTag(int tag) {
        return tag;
    }

    public static TLVPackage newTlvPackage() {
        return new SimpleTLVPackage();
    }

    public static EmvPackager newEmvPackager() {
        return new EmvPackager();
    }
}
