package com.newland.mtypex.core;

import java.io.Serializable;

/**
 * What a connection hands back for a request: a parsed reply or a failure, with its state.
 */
public interface Response extends com.newland.mtypex.message.Response, Serializable {
    boolean isSuccess();

    ResponseState getState();

    boolean isCancelled();

    Throwable getCause();
}
