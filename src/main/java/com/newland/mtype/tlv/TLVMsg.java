package com.newland.mtype.tlv;

/** One BER-TLV element. */
public interface TLVMsg {
    int getTag();

    /** The length field's bytes. */
    byte[] getL();

    byte[] getValue();

    /** Tag, length and value bytes. */
    byte[] pack();

    /** The value as hex digits. */
    String toHexString();
}
