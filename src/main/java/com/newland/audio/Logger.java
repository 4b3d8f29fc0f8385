package com.newland.audio;

import android.util.Log;

/**
 * Logger of the audio channel, written to android.util.Log under the class's simple name.
 * A logger made disabled writes nothing and tells its callers so (isEnabled), e.g. to skip PCM dumps.
 */
public final class Logger {
	private final String tag;
	private final boolean enabled;

	Logger(String tag, boolean enabled) {
		this.tag = tag;
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isDebugEnabled() {
		return enabled && Log.isLoggable(tag, Log.DEBUG);
	}

	public void verbose(String msg) {
		if (enabled) Log.v(tag, msg);
	}

	public void debug(String msg) {
		if (enabled) Log.d(tag, msg);
	}

	public void info(String msg) {
		if (enabled) Log.i(tag, msg);
	}

	public void warn(String msg) {
		if (enabled) Log.w(tag, msg);
	}

	public void error(String msg) {
		if (enabled) Log.e(tag, msg);
	}
}
