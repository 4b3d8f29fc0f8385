package com.newland.mtypex.packet;

import com.newland.mtypex.core.AbstractResponse;

/**
 * Reply base of the packet-annotated commands.
 */
public class CommandResponse extends AbstractResponse {
    private static final long serialVersionUID = 1L;

    public CommandResponse() {
    }
}
