package com.newland.audio;

/**
 * A run of lead-in half-cycles found by a decoder, and the cycle lengths (in samples) that follow from it:
 * the bit-range class (bitRanges index), the full-cycle and half-cycle lengths, and the bounds of a short
 * and of a long half-cycle.
 */
class FrameCandidate {
	int start;
	int mode;
	float cycleLength;
	int bitLength;
	int minShort;
	int maxShort;
	int minLong;
	int maxLong;
}
