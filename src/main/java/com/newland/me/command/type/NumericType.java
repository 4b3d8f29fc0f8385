package com.newland.me.command.type;

/**
 * {@link com.newland.me.protocol.codec.NumericType} under its protocol-family name.
 */
public class NumericType extends com.newland.me.protocol.codec.NumericType {
}
