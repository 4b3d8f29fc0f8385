package com.newland.audio;

/**
 * Result of DecoderBase.findSync: where the sync wave starts (the sample index, -1 when none was found)
 * and which half-cycle class (bitRanges index) it has.
 */
class DecodeResult {
	int position = -1;
	int type = -1;
}
