/*
 * Stand-in part of PaymentHost: BER-TLV reading and writing of EMV card and issuer data.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class PaymentTlv {

    private final Map<Integer, byte[]> elements = new LinkedHashMap<>();

    /** The top-level elements of {@code data}, or null when it is not well-formed BER-TLV. */
    static PaymentTlv parse(byte[] data) {
        if (data == null) {
            return null;
        }
        PaymentTlv tlv = new PaymentTlv();
        int i = 0;
        try {
            while (i < data.length) {
                int tag = data[i++] & 0xFF;
                if ((tag & 0x1F) == 0x1F) {
                    int b;
                    do {
                        b = data[i++] & 0xFF;
                        tag = (tag << 8) | b;
                    } while ((b & 0x80) != 0);
                }
                int len = data[i++] & 0xFF;
                if (len > 0x80) {
                    int n = len & 0x7F;
                    len = 0;
                    for (int k = 0; k < n; k++) {
                        len = (len << 8) | (data[i++] & 0xFF);
                    }
                }
                if (len < 0 || i + len > data.length) {
                    return null;
                }
                byte[] value = new byte[len];
                System.arraycopy(data, i, value, 0, len);
                tlv.elements.put(tag, value);
                i += len;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        }
        return tlv;
    }

    byte[] get(int tag) {
        return elements.get(tag);
    }

    String hex(int tag) {
        byte[] v = elements.get(tag);
        return v == null ? null : PaymentHost.hexOf(v);
    }

    String ascii(int tag) {
        byte[] v = elements.get(tag);
        return v == null ? null : new String(v, StandardCharsets.ISO_8859_1).trim();
    }

    void put(int tag, byte[] value) {
        elements.put(tag, value);
    }

    byte[] pack() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<Integer, byte[]> e : elements.entrySet()) {
            int tag = e.getKey();
            if (tag > 0xFF) {
                out.write(tag >> 8);
            }
            out.write(tag & 0xFF);
            byte[] v = e.getValue();
            if (v.length > 0x7F) {
                out.write(0x81);
            }
            out.write(v.length);
            out.write(v, 0, v.length);
        }
        return out.toByteArray();
    }
}
