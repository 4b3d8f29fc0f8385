package com.newland.me.protocol.codec;

/**
 * int field as 4 bytes, big-endian.
 */
public class Int32Type extends NumericType {
}
