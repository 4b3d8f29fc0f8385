package com.newland.me.protocol.codec;

/**
 * {@link ByteType} under its packet-family name.
 */
public class ByteCodec extends ByteType {
}
