package com.newland.mtypex.protocol;

/**
 * The per-command hook under its protocol-family name.
 */
public interface CommandResult extends com.newland.mtypex.message.Request {
}
