package com.newland.me.protocol.codec;

/**
 * {@link StringType} under its packet-family name.
 */
public class StringCodec extends StringType {
}
