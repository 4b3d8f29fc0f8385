package com.newland.mtypex.frame.listener;

/**
 * Receives the parsed intermediate ('08') replies of a request that is still waiting.
 */
public interface ResponseListener {
    void onIntermediateResponse(Object response);
}
