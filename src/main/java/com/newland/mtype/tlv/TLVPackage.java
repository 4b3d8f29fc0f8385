package com.newland.mtype.tlv;

/** An ordered set of BER-TLV elements, at most one per tag. */
public interface TLVPackage {
    void append(int tag, byte[] value);

    /** The value given as hex digits. */
    void append(int tag, String value);

    /** The element of the tag, or null. */
    TLVMsg find(int tag);

    /** The value of the tag, or null. */
    byte[] getValue(int tag);

    /** All elements, packed in order. */
    byte[] pack();

    /** Appends the elements a BER-TLV byte string holds. */
    void unpack(byte[] data);
}
