package com.newland.mtype.event;

/** Marker for everything a device reports to a {@link DeviceEventListener}. */
public interface DeviceEvent {
}
