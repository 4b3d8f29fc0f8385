/*
 * Each call builds a new anonymous DeviceLogger; nothing is cached. The logger forwards every
 * method to android.util.Log and uses the class's simple name as its tag. isDebugEnabled asks
 * Log.isLoggable at DEBUG level, but the debug methods do not consult that check and always call
 * Log.d.
 */
package com.newland.mtype.log;

import android.util.Log;

/** Hands out {@link DeviceLogger}s that write to the Android log, tagged with the class's simple name. */
public final class DeviceLoggerFactory {
    private DeviceLoggerFactory() {
    }

    public static DeviceLogger getLogger(Class<?> clazz) {
        final String tag = clazz.getSimpleName();
        return new DeviceLogger() {
            @Override
            public boolean isDebugEnabled() {
                return Log.isLoggable(tag, Log.DEBUG);
            }

            @Override
            public void debug(String msg) {
                Log.d(tag, msg);
            }

            @Override
            public void debug(String msg, Throwable t) {
                Log.d(tag, msg, t);
            }

            @Override
            public void info(String msg, Throwable t) {
                Log.i(tag, msg, t);
            }

            @Override
            public void warn(String msg, Throwable t) {
                Log.w(tag, msg, t);
            }

            @Override
            public void error(String msg, Throwable t) {
                Log.e(tag, msg, t);
            }
        };
    }
}
