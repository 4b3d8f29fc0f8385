package com.newland.mtypex.tlv;

import com.newland.mtype.tlv.TLVMsg;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * BER-TLV package: an ordered list of {@link TlvElement}s, at most one per tag (appending a tag
 * again replaces its value in place).
 */
public class SimpleTLVPackage implements TLVPackage {
    private final List<TLVMsg> elements = new ArrayList<TLVMsg>();

    public SimpleTLVPackage() {
    }

    @Override
    public void append(int tag, byte[] value) {
        TlvElement element = new TlvElement(tag, value);
        for (int i = 0; i < elements.size(); i++) {
            if (elements.get(i).getTag() == element.getTag()) {
                elements.set(i, element);
                return;
            }
        }
        elements.add(element);
    }

    /**
     * The value as hex digits (an odd count padded with a trailing F, as BCD numbers are).
     */
    @Override
    public void append(int tag, String value) {
        append(tag, ISOUtils.hex2byte(value.length() % 2 == 0 ? value : value + "F"));
    }

    @Override
    public TLVMsg find(int tag) {
        int berTag = ISOUtils.toBERTLVTag(tag);
        for (TLVMsg element : elements) {
            if (element.getTag() == berTag) {
                return element;
            }
        }
        return null;
    }

    @Override
    public byte[] getValue(int tag) {
        TLVMsg element = find(tag);
        return element == null ? null : element.getValue();
    }

    @Override
    public byte[] pack() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (TLVMsg element : elements) {
            byte[] b = element.pack();
            out.write(b, 0, b.length);
        }
        return out.toByteArray();
    }

    /**
     * Appends the elements of a BER-TLV byte string; 0x00 and 0xFF filler between elements is
     * skipped.
     */
    @Override
    public void unpack(byte[] data) {
        int i = 0;
        while (i < data.length) {
            if (data[i] == 0x00 || data[i] == (byte) 0xFF) {
                i++;
                continue;
            }
            int tag = data[i] & 0xff;
            if ((data[i++] & 0x1F) == 0x1F) {
                do {
                    tag = (tag << 8) | (data[i] & 0xff);
                } while ((data[i++] & 0x80) != 0);
            }
            int len = data[i++] & 0xff;
            if ((len & 0x80) != 0) {
                int n = len & 0x7F;
                len = 0;
                for (int k = 0; k < n; k++) {
                    len = (len << 8) | (data[i++] & 0xff);
                }
            }
            byte[] value = new byte[len];
            System.arraycopy(data, i, value, 0, len);
            i += len;
            append(tag, value);
        }
    }
}
