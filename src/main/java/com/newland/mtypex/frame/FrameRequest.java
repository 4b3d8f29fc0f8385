package com.newland.mtypex.frame;

import com.newland.mtypex.core.Request;

/**
 * Base of every command sent to the device. cancel() marks the request cancelled and interrupts
 * the thread waiting for its reply, so the caller gets no reply (null) or a cancelled event.
 */
public abstract class FrameRequest implements Request {
    private volatile boolean cancelled;
    private Thread waiter;

    public void cancel() {
        synchronized (this) {
            cancelled = true;
            if (waiter != null) {
                waiter.interrupt();
            }
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Set by the module base to the thread that waits for the reply, and cleared (null) when the
     * wait is over; a request cancelled before its wait began interrupts the waiter at once.
     */
    public synchronized void setWaiter(Thread waiter) {
        this.waiter = waiter;
        if (cancelled && waiter != null) {
            waiter.interrupt();
        }
    }
}
