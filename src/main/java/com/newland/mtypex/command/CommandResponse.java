package com.newland.mtypex.command;

import com.newland.mtypex.core.AbstractResponse;
import com.newland.mtypex.core.EntityResponse;
import com.newland.mtypex.core.ResponseState;
import com.newland.mtypex.message.Response;

/**
 * Reply base of the device commands that the keyboard, PIN, LCD, printer, storage, security and
 * EMV modules send; also carries a failure to the command-typed converters.
 */
public class CommandResponse extends AbstractResponse {
    private static final long serialVersionUID = 1L;

    public CommandResponse() {
    }

    public CommandResponse(Throwable cause) {
        super(cause);
    }

    private CommandResponse(ResponseState state, Throwable cause) {
        super(state, cause);
    }

    /**
     * The reply itself when it is a CommandResponse (also inside an EntityResponse); otherwise (a
     * connection failure, a cancel) a CommandResponse with the result's state and cause. Null
     * stays null.
     */
    public static CommandResponse from(Response response) {
        if (response instanceof EntityResponse) {
            response = (Response) ((EntityResponse) response).getEntity();
        }
        if (response == null || response instanceof CommandResponse) {
            return (CommandResponse) response;
        }
        com.newland.mtypex.core.Response result = (com.newland.mtypex.core.Response) response;
        return new CommandResponse(result.getState(), result.getCause());
    }
}
