package com.newland.mtype.event;

/**
 * The outcome of a device process (card read, PIN entry, key input): success with data,
 * cancelled by the user, or failed with an exception.
 */
public abstract class AbstractProcessDeviceEvent implements DeviceEvent {
    private final boolean success;
    private final boolean userCanceled;
    private final Exception exception;

    /** Cancelled by the user. */
    protected AbstractProcessDeviceEvent() {
        this(false, true, null);
    }

    /** Failed. */
    protected AbstractProcessDeviceEvent(Exception exception) {
        this(false, false, exception);
    }

    /** Succeeded (subclasses' data constructors). */
    protected AbstractProcessDeviceEvent(boolean success) {
        this(success, false, null);
    }

    private AbstractProcessDeviceEvent(boolean success, boolean userCanceled, Exception exception) {
        this.success = success;
        this.userCanceled = userCanceled;
        this.exception = exception;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isUserCanceled() {
        return userCanceled;
    }

    public Exception getException() {
        return exception;
    }
}
