package com.newland.mtypex.message;

import com.newland.mtypex.core.AbstractResponse;

/**
 * Reply base of the message-annotated commands.
 */
public class CommandResponse extends AbstractResponse {
    private static final long serialVersionUID = 1L;

    public CommandResponse() {
    }
}
