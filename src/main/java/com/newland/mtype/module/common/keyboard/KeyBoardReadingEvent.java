package com.newland.mtype.module.common.keyboard;

import com.newland.mtype.event.AbstractProcessDeviceEvent;

/** The outcome of a keyboard entry: the value entered, cancelled, or failed. */
public class KeyBoardReadingEvent<T> extends AbstractProcessDeviceEvent {
    private T inputResult;

    /** Cancelled by the user. */
    public KeyBoardReadingEvent() {
        super();
    }

    public KeyBoardReadingEvent(T inputResult) {
        super(true);
        this.inputResult = inputResult;
    }

    public KeyBoardReadingEvent(Exception e) {
        super(e);
    }

    public T getInputResult() {
        return inputResult;
    }
}
