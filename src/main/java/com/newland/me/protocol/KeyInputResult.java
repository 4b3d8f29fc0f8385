package com.newland.me.protocol;

import com.newland.mtypex.message.Request;

/**
 * The hook object of the commands that wait for the user's input at the device.
 */
public class KeyInputResult implements Request {
    public KeyInputResult() {
    }
}
