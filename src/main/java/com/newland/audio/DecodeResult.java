package com.newland.audio;

/**
 * Result of DecoderBase.findSync: where the sync wave starts and which half-cycle class (bitRanges index) it has.
 * position/score is the sample index, type/mode/index the class; status is 0 when found, -1 when not.
 */
class DecodeResult {
	int position = -1;
	int score = -1;
	int type = -1;
	int mode = -1;
	int index = -1;
	int status = -1;
}
