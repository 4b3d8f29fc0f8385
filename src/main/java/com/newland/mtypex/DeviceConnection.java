package com.newland.mtypex;

import com.newland.mtypex.core.Request;
import com.newland.mtypex.core.Response;
import com.newland.mtypex.frame.listener.ResponseListener;

import java.io.IOException;

/**
 * The transport the modules send their commands over. sendRequest blocks and returns the parsed
 * reply, a failed response carrying the cause, or null when no reply came in time.
 */
public interface DeviceConnection {
    Response sendRequest(Request request, long timeoutMs) throws IOException, InterruptedException;

    Response sendRequest(Request request, ResponseListener listener, long timeoutMs)
            throws IOException, InterruptedException;

    void close();

    boolean isClosed();
}
