/*
 * Queues the events a module delivers, up to 16, and hands them to the test thread one at a time,
 * waiting up to 20 seconds for each.
 */
package com.newland.me;

import android.os.Handler;

import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;

/** Collects the events a module delivers; await gives the next one. */
class Events<T extends DeviceEvent> implements DeviceEventListener<T> {
    private final BlockingQueue<T> events = new ArrayBlockingQueue<T>(16);

    @Override
    public void onEvent(T event, Handler handler) {
        // add throws IllegalStateException once 16 events are queued and none have been taken.
        events.add(event);
    }

    @Override
    public Handler getUIHandler() {
        return null;
    }

    T await() throws InterruptedException {
        T event = events.poll(20, TimeUnit.SECONDS);
        // If nothing arrives in time, poll returns null and the test fails with "no event".
        assertNotNull("no event", event);
        return event;
    }
}
