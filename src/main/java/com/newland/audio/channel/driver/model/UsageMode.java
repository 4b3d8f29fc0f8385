package com.newland.audio.channel.driver.model;

/** Whether a frame is also sent with the square wave. */
public enum UsageMode {
	USED, NOT_USED
}
