package com.newland.me.command.type;

/**
 * {@link com.newland.me.protocol.codec.DisplayType} under its protocol-family name.
 */
public class DisplayType extends com.newland.me.protocol.codec.DisplayType {
}
