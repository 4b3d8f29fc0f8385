package com.newland.mtype.util;

/** Hex dumps of byte arrays for the logs. */
public final class Dump {
    private Dump() {
    }

    /**
     * Lines of 16 bytes: the offset (4 hex digits), the bytes in hex, and their printable ASCII
     * ('.' for the rest). A null array gives "null".
     */
    public static String getHexDump(byte[] b) {
        if (b == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (int off = 0; off < b.length; off += 16) {
            int n = Math.min(16, b.length - off);
            if (off > 0) {
                sb.append('\n');
            }
            sb.append(String.format("%04X  ", off));
            for (int i = 0; i < 16; i++) {
                sb.append(i < n ? String.format("%02X ", b[off + i] & 0xFF) : "   ");
            }
            sb.append(' ');
            for (int i = 0; i < n; i++) {
                int c = b[off + i] & 0xFF;
                sb.append(c >= 0x20 && c < 0x7F ? (char) c : '.');
            }
        }
        return sb.toString();
    }
}
