package com.newland.me.command.type;

/**
 * {@link com.newland.me.protocol.codec.BinaryType} under its protocol-family name.
 */
public class BinaryType extends com.newland.me.protocol.codec.BinaryType {
}
