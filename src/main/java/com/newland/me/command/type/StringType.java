package com.newland.me.command.type;

/**
 * {@link com.newland.me.protocol.codec.StringType} under its protocol-family name.
 */
public class StringType extends com.newland.me.protocol.codec.StringType {
}
