package com.newland.mtypex.core;

/**
 * A successful result holding a reply object that is not itself a {@link Response} (the
 * {@link com.newland.mtypex.protocol.UserResponse} replies, whose own getState may mean something
 * else); processResponse hands back the reply object.
 */
public class EntityResponse extends AbstractResponse {
    private static final long serialVersionUID = 1L;
    private final Object entity;

    public EntityResponse(Object entity) {
        this.entity = entity;
    }

    public Object getEntity() {
        return entity;
    }

    /** The object itself when it is a Response, else wrapped; null stays null. */
    public static Response of(Object reply) {
        if (reply == null || reply instanceof Response) {
            return (Response) reply;
        }
        return new EntityResponse(reply);
    }
}
