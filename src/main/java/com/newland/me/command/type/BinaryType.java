package com.newland.me.command.type;

import com.newland.mtypex.codec.FieldCodec;

/**
 * byte[] field, raw bytes.
 */
public class BinaryType implements FieldCodec {
    @Override
    public Object decode(byte[] src, int offset, int length) throws Exception {
        byte[] b = new byte[length];
        System.arraycopy(src, offset, b, 0, length);
        return b;
    }

    @Override
    public byte[] encode(Object value) throws Exception {
        return (byte[]) value;
    }
}
