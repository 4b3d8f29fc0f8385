package com.newland.me.command.type;

import com.newland.mtype.module.common.lcd.DispType;
import com.newland.mtypex.codec.FieldCodec;

/**
 * DispType field, one byte: the type's position in DispType.
 */
public class DisplayType implements FieldCodec {
    @Override
    public Object decode(byte[] src, int offset, int length) throws Exception {
        return DispType.values()[src[offset] & 0xff];
    }

    @Override
    public byte[] encode(Object value) throws Exception {
        return new byte[]{(byte) ((DispType) value).ordinal()};
    }
}
