package com.newland.audio;

import android.media.AudioManager;

/**
 * Reads and sets one stream's volume; release() puts back the volume found before the first change.
 */
public final class VolumeController {
	private final AudioManager audioManager;
	private final int stream;
	private int originalVolume = -1;

	public VolumeController(AudioManager audioManager, int stream) {
		this.audioManager = audioManager;
		this.stream = stream;
	}

	public int getMaxVolume() {
		return audioManager.getStreamMaxVolume(stream);
	}

	public int getVolume() {
		return audioManager.getStreamVolume(stream);
	}

	/** @return the volume before this call */
	public int setVolume(int volume) {
		int previous = getVolume();
		if (originalVolume < 0) {
			originalVolume = previous;
		}
		audioManager.setStreamVolume(stream, volume, 0);
		return previous;
	}

	public void release() {
		if (originalVolume >= 0) {
			audioManager.setStreamVolume(stream, originalVolume, 0);
			originalVolume = -1;
		}
	}
}
