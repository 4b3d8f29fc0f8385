package com.newland.me.command;

/**
 * {@link com.newland.me.protocol.KeyInputResult} under its protocol-family name.
 */
public class KeyInputResult extends com.newland.me.protocol.KeyInputResult {
    public KeyInputResult() {
    }
}
