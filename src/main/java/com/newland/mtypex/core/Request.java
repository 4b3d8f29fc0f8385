package com.newland.mtypex.core;

/**
 * Anything a {@link com.newland.mtypex.DeviceConnection} can send; every command is one through
 * {@link com.newland.mtypex.frame.FrameRequest}.
 */
public interface Request {
}
