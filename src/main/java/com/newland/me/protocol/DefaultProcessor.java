package com.newland.me.protocol;

/**
 * {@link KeyInputResult} under its packet-family name.
 */
public class DefaultProcessor extends KeyInputResult {
    public DefaultProcessor() {
    }
}
