package com.newland.mtype;

import com.newland.mtype.event.DeviceEvent;

/**
 * Tells a connection listener that the device connection was closed, by request or because it was lost.
 */
public class ConnectionCloseEvent implements DeviceEvent {
    private final boolean success;
    private final Throwable exception;

    public ConnectionCloseEvent() {
        this(true, null);
    }

    public ConnectionCloseEvent(Throwable exception) {
        this(false, exception);
    }

    private ConnectionCloseEvent(boolean success, Throwable exception) {
        this.success = success;
        this.exception = exception;
    }

    /** True when closed on request, false when the connection was lost. */
    public boolean isSuccess() {
        return success;
    }

    public Throwable getException() {
        return exception;
    }
}
