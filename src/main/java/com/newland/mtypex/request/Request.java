package com.newland.mtypex.request;

import com.newland.mtypex.command.AbstractCommand;

/**
 * Base of the {@link com.newland.mtypex.protocol.Packet}-annotated commands.
 */
public abstract class Request extends AbstractCommand {
}
