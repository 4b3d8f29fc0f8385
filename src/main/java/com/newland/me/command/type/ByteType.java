package com.newland.me.command.type;

/**
 * {@link com.newland.me.protocol.codec.ByteType} under its protocol-family name.
 */
public class ByteType extends com.newland.me.protocol.codec.ByteType {
}
