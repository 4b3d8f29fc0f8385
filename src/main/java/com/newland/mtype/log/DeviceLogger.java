/*
 * Debug accepts an optional throwable, while info, warn and error each take one.
 */
package com.newland.mtype.log;

/** The SDK's logging interface. */
public interface DeviceLogger {
    boolean isDebugEnabled();

    void debug(String msg);

    void debug(String msg, Throwable t);

    void info(String msg, Throwable t);

    void warn(String msg, Throwable t);

    void error(String msg, Throwable t);
}
