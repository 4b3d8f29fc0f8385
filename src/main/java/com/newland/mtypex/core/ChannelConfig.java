package com.newland.mtypex.core;

/**
 * Settings of the byte channel a connection runs over; the frame protocol itself needs none.
 */
public class ChannelConfig {
    public ChannelConfig() {
    }
}
