package com.newland.me.command.type;

import com.newland.mtypex.codec.FieldCodec;

/**
 * byte field, one byte.
 */
public class ByteType implements FieldCodec {
    @Override
    public Object decode(byte[] src, int offset, int length) throws Exception {
        return length == 0 ? null : Byte.valueOf(src[offset]);
    }

    @Override
    public byte[] encode(Object value) throws Exception {
        return new byte[]{((Number) value).byteValue()};
    }
}
