package com.newland.audio.channel.api;

/** The audio-jack link to the reader: frames out through the speaker, decoded frames in from the microphone. */
public interface SwiperChannel {
	/** Starts playback, recording and decoding; enabled plays the channel's init frame first. */
	void start(boolean enabled);

	void stop();

	/** Queues frame for playback; returns the number of PCM bytes queued (96 a millisecond). */
	int send(byte[] frame, boolean flag);

	/** Queues frame after marking its control byte (frame[controlIndex]) and renewing its checksum at checksumIndex. */
	int send(byte[] frame, int controlIndex, int checksumIndex, boolean limit);
}
