package com.newland.audio;

/** The reader model on the jack: ME11 keeps frame flags in the high nibble of the length. */
public enum AudioMode {
	ME11, M10
}
