package com.newland.me.command.type;

/**
 * {@link com.newland.me.protocol.codec.Int32Type} under its protocol-family name.
 */
public class Int32Type extends com.newland.me.protocol.codec.Int32Type {
}
