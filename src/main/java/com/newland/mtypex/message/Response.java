package com.newland.mtypex.message;

/**
 * A reply or a connection result, as the module converters and processResponse take it. Every
 * reply base and {@link com.newland.mtypex.core.Response} (the result with its state) are one.
 */
public interface Response {
}
