package com.newland.me.protocol.codec;

/**
 * {@link BinaryType} under its packet-family name.
 */
public class BytesCodec extends BinaryType {
}
