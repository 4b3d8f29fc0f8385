package com.newland.mtypex.core;

/**
 * The one reply base: every reply family's base class extends it. A reply is SUCCESS unless it
 * was built with a failure cause or another state.
 */
public abstract class AbstractResponse implements Response {
    private static final long serialVersionUID = 1L;
    private final ResponseState state;
    private final Throwable cause;

    protected AbstractResponse() {
        this(ResponseState.SUCCESS, null);
    }

    protected AbstractResponse(Throwable cause) {
        this(ResponseState.FAILED, cause);
    }

    protected AbstractResponse(ResponseState state, Throwable cause) {
        this.state = state;
        this.cause = cause;
    }

    @Override
    public boolean isSuccess() {
        return state == ResponseState.SUCCESS;
    }

    @Override
    public ResponseState getState() {
        return state;
    }

    @Override
    public boolean isCancelled() {
        return state == ResponseState.CANCELLED;
    }

    @Override
    public Throwable getCause() {
        return cause;
    }
}
