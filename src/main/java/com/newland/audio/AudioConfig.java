/*
 * Holds the reader model; DecodedData reads it to mask frame lengths.
 */
package com.newland.audio;

public final class AudioConfig {
	public static AudioMode mode = AudioMode.ME11;

	private AudioConfig() {
	}
}
