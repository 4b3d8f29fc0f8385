package com.newland.audio;

/**
 * The "first wave": plain pulses, each bit held for sampleRate/bitRate frames at the high level (1)
 * or the low level (0), the right channel in antiphase with the left.
 */
public final class PulseWaveGenerator implements Encoder {
	private final int framesPerBit;
	private final byte highLevel, lowLevel;
	private final boolean inverted;
	private final boolean msbFirst;

	public PulseWaveGenerator(int sampleRate, int bitRate, byte highLevel, byte lowLevel,
			boolean inverted, boolean msbFirst) {
		this.framesPerBit = sampleRate / bitRate;
		this.highLevel = highLevel;
		this.lowLevel = lowLevel;
		this.inverted = inverted;
		this.msbFirst = msbFirst;
	}

	@Override
	public int getSize(byte[] data) {
		return data.length * 8 * framesPerBit * 2;
	}

	@Override
	public int encode(byte[] data, byte[] pcm, int offset, boolean invertedWave) {
		if (pcm.length - offset < getSize(data)) {
			return offset;
		}
		boolean swap = invertedWave ^ inverted;
		for (byte b : data) {
			for (int i = 0; i < 8; i++) {
				int bit = (b >> (msbFirst ? 7 - i : i)) & 1;
				byte left = (bit == 1) ^ swap ? highLevel : lowLevel;
				byte right = left == highLevel ? lowLevel : highLevel;
				for (int f = 0; f < framesPerBit; f++) {
					pcm[offset++] = left;
					pcm[offset++] = right;
				}
			}
		}
		return offset;
	}
}
