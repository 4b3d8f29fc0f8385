/*
 * Builds Loggers tagged with the class's simple name, cut to its first 23 characters; enabled
 * unless the caller passes false.
 */
package com.newland.audio;

public final class LogFactory {
	private LogFactory() {
	}

	public static Logger getLogger(Class<?> cls) {
		return getLogger(cls, true);
	}

	public static Logger getLogger(Class<?> cls, boolean enabled) {
		String tag = cls.getSimpleName();
		return new Logger(tag.length() > 23 ? tag.substring(0, 23) : tag, enabled);
	}
}
