package com.newland.mtypex.request;

import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandResult;

/**
 * A command that waits on the user at the device; it may offer a result hook.
 */
public abstract class ServerBoundRequest extends AbstractCommand {

    public ServerBoundRequest() {
    }

    public CommandResult createResult() {
        return null;
    }
}
