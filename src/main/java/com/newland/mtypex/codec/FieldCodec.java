package com.newland.mtypex.codec;

/**
 * Turns one annotated field's value into its wire bytes and back. decode is given exactly the
 * field's bytes (offset 0, length = src.length).
 */
public interface FieldCodec {
    Object decode(byte[] src, int offset, int length) throws Exception;

    byte[] encode(Object value) throws Exception;
}
