package com.newland.me.protocol;

import com.newland.mtypex.packet.CommandProcessor;
import com.newland.mtypex.protocol.CommandResult;

/**
 * The hook object of the commands that wait for the user's input at the device; one class for
 * the three hook names (message.Request, protocol.CommandResult, packet.CommandProcessor).
 */
public class KeyInputResult implements com.newland.mtypex.message.Request, CommandResult, CommandProcessor {
    public KeyInputResult() {
    }
}
