package com.newland.mtype.event;

import android.os.Handler;

/**
 * Receives device events. When {@link #getUIHandler()} gives a Handler, the event is delivered on it.
 */
public interface DeviceEventListener<T extends DeviceEvent> {
    void onEvent(T event, Handler handler);

    Handler getUIHandler();
}
