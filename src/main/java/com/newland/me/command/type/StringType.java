package com.newland.me.command.type;

import com.newland.mtypex.codec.FieldCodec;

/**
 * String field in GBK.
 */
public class StringType implements FieldCodec {
    static final String CHARSET = "GBK";

    @Override
    public Object decode(byte[] src, int offset, int length) throws Exception {
        return new String(src, offset, length, CHARSET);
    }

    @Override
    public byte[] encode(Object value) throws Exception {
        return value.toString().getBytes(CHARSET);
    }
}
