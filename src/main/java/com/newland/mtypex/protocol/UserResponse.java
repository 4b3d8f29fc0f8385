package com.newland.mtypex.protocol;

import java.io.Serializable;

/**
 * Reply base of the {@link Packet}-annotated commands. These replies carry no result state of
 * their own (some have a getState of their own meaning), so a connection hands them back inside
 * a {@link com.newland.mtypex.core.EntityResponse}.
 */
public class UserResponse implements com.newland.mtypex.message.Response, Serializable {
    private static final long serialVersionUID = 1L;

    public UserResponse() {
    }
}
