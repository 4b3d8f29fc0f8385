package com.newland.me.protocol.codec;

/**
 * {@link NumericType} under its packet-family name.
 */
public class IntCodec extends NumericType {
}
