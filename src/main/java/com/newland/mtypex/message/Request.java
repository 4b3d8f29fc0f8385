package com.newland.mtypex.message;

/**
 * Per-command hook object a command may offer through
 * {@link com.newland.mtypex.command.AbstractCommand#createRequest()}.
 */
public interface Request {
}
