package com.newland.me.command.type;

import com.newland.mtypex.codec.FieldCodec;

/**
 * int field as an unsigned big-endian number over the field's length.
 */
public class NumericType implements FieldCodec {
    @Override
    public Object decode(byte[] src, int offset, int length) throws Exception {
        int n = 0;
        for (int i = 0; i < length; i++) {
            n = (n << 8) | (src[offset + i] & 0xff);
        }
        return n;
    }

    @Override
    public byte[] encode(Object value) throws Exception {
        int n = ((Number) value).intValue();
        return new byte[]{(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n};
    }
}
