package com.newland.audio;

/**
 * A run of lead-in half-cycles found by a decoder, and the cycle lengths (in samples) that follow from it.
 * SignalDecoder and WaveDecoder name the same measures differently; each fills the names it reads.
 */
class FrameCandidate {
	int start;

	// SignalDecoder
	int kind;
	float expected;
	int typical;
	int maxHalf;
	int maxFull;
	int minHalf;
	int minFull;

	// WaveDecoder
	int mode;
	int cycleLength;
	int bitLength;
	int minLong;
	int maxLong;
	int minShort;
	int maxShort;
}
