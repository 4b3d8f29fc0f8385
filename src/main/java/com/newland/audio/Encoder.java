package com.newland.audio;

/**
 * Turns bytes into 8-bit stereo PCM (2 bytes a frame).
 */
public interface Encoder {
	/** Number of PCM bytes {@link #encode} writes for these bytes. */
	int getSize(byte[] data);

	/**
	 * Writes the wave for data into pcm from offset; invertedWave chooses the N (true) or P (false) wave.
	 * @return the offset after the written wave, or offset unchanged when pcm has no room
	 */
	int encode(byte[] data, byte[] pcm, int offset, boolean invertedWave);
}
