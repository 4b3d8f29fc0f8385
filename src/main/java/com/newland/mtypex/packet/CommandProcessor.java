package com.newland.mtypex.packet;

/**
 * The per-command hook under its packet-family name.
 */
public interface CommandProcessor extends com.newland.mtypex.message.Request {
}
