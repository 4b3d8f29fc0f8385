package com.newland.mtypex.command;

import com.newland.mtypex.frame.FrameRequest;
import com.newland.mtypex.message.Request;

/**
 * A command whose body and reply are described by its annotations. Commands may offer a hook
 * object; by default they have none.
 */
public abstract class AbstractCommand extends FrameRequest {

    public Request createRequest() {
        return null;
    }
}
