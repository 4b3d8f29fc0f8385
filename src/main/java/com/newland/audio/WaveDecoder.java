/*
 * Decodes bits from 16-bit PCM samples by measuring the lengths of half-cycles between zero
 * crossings. decode asks findSegment for a run of steady half-cycles, derives timing limits from
 * it with createParams, then classifies each later full cycle as 0 or 1 by its length and hands
 * the bits to parseFrame. Segments are decoded in turn, each search starting where the last bit
 * scan stopped, and the parsed frame with the most cycles near their ideal length wins.
 */
package com.newland.audio;

import com.newland.audio.channel.driver.model.DecodedData;

final class WaveDecoder extends DecoderBase {
	
	/**
	 * Derives timing limits from pcmPeriods samples spread over frames half-cycles: cycleLength is
	 * the rounded full-cycle length, bitLength the half-cycle length after integer division, and
	 * the long and short bounds scale the average half-cycle. Example: 2000 samples over 100
	 * half-cycles give cycleLength 40, bitLength 20 and minLong 30.
	 */
	private static FrameCandidate createParams(int startIndex, int pcmPeriods, int frames, int type) {
		FrameCandidate candidate = new FrameCandidate();
		candidate.mode = type;
		candidate.start = startIndex;
		candidate.cycleLength = (int) Math.round((double) 2 * pcmPeriods / frames);
		candidate.bitLength = Math.round(pcmPeriods / frames);
		candidate.minLong = (int) Math.ceil(2.0D * pcmPeriods * 0.75D / frames);
		candidate.maxLong = (int) Math.ceil(2.0D * pcmPeriods * 1.3D / frames);
		candidate.minShort = (int) Math.floor(0.7D * (double) pcmPeriods / frames);
		candidate.maxShort = (int) Math.floor(1.4D * (double) pcmPeriods / frames);
		return candidate;
	}
	
	/**
	 * Finds where a run of at least 20 accepted half-cycles begins. When syncIndex is negative,
	 * findSync picks the row of bitRanges that bounds half-cycle length, and no sync position
	 * yields null. A half-cycle is accepted when its length lies in that range and its extreme
	 * passes the threshold and beats half the previous accepted extreme.
	 */
	private static FrameCandidate findSegment(short[] pcmData, int startIndex, int endIndex, int syncIndex, int mode) {
		if (syncIndex < 0) {
			DecodeResult result = findSync(pcmData, startIndex, endIndex);
			if (result.position < 0) {
				return null;
			}
			syncIndex = result.type;
		}
		
		for (; startIndex < endIndex; ++startIndex) {
			// Scanning starts at the first sample beyond either threshold; shPeek tracks the
			// extreme of the current half-cycle and frames its sample count.
			if (pcmData[startIndex] > upperThreshold || pcmData[startIndex] < lowerThreshold) {
				short shPeek = pcmData[startIndex];
				int shLastPeek = 0;
				int shLastValley = 0;
				int frames = 0;
				int halfCycleTotal = 0;
				int halfCycleCount = 0;
				
				// the inner scan advances the same index as the outer one
				for (; startIndex < endIndex; ++startIndex) {
					if (shPeek == 0) {
						if (pcmData[startIndex] != 0) {
							shPeek = pcmData[startIndex];
							++frames;
						}
					} else if (shPeek > 0) {
						if (pcmData[startIndex] > 0) {
							if (shPeek < pcmData[startIndex]) {
								shPeek = pcmData[startIndex];
							}
							++frames;
						} else if (frames >= bitRanges[syncIndex][0] && frames <= bitRanges[syncIndex][1] && shPeek > upperThreshold && shPeek > shLastPeek) {
							++halfCycleCount;
							halfCycleTotal += frames;
							shLastPeek = shPeek / 2;
							// More than 240 accepted half-cycles abandons this run, and the outer
							// scan resumes at the next sample.
							if (halfCycleCount > 240) {
								break;
							}
							
							frames = 1;
							shPeek = pcmData[startIndex];
						} else {
							// A rejected half-cycle ends the run; it is reported only when shorter
							// than the range minimum, with a strong extreme, after at least 20
							// accepted half-cycles, and the start backs up by frames to where that
							// half-cycle began.
							if (frames >= bitRanges[syncIndex][0] || halfCycleCount < 20 || shPeek <= upperThreshold) {
								break;
							}
							
							return createParams(startIndex - frames, halfCycleTotal, halfCycleCount, syncIndex);
						}
					} else if (pcmData[startIndex] < 0) {
						if (shPeek > pcmData[startIndex]) {
							shPeek = pcmData[startIndex];
						}
						++frames;
					} else if (frames >= bitRanges[syncIndex][0] && frames <= bitRanges[syncIndex][1] && shPeek < lowerThreshold && shPeek < shLastValley) {
						++halfCycleCount;
						halfCycleTotal += frames;
						shLastValley = shPeek / 2;
						if (halfCycleCount > 240) {
							break;
						}
						
						frames = 1;
						shPeek = pcmData[startIndex];
					} else {
						if (frames >= bitRanges[syncIndex][0] || halfCycleCount < 20 || shPeek >= lowerThreshold) {
							break;
						}
						
						return createParams(startIndex - frames, halfCycleTotal, halfCycleCount, syncIndex);
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the best parsed frame between startIndex and endIndex, or the initial DecodedData
	 * when no candidate parses; a status of 0 from parseFrame counts as success.
	 */
	public static DecodedData decode(short[] pcmData, int startIndex, int endIndex, int mode) {
		DecodedData result = new DecodedData(0xFFFFFFFF);
		int bestMode = -1;
		int bestScore = -1;
		
		while (startIndex < endIndex) {
			FrameCandidate candidate = findSegment(pcmData, startIndex, endIndex, -1, 0);
			if (candidate == null) {
				break;
			}
			
			startIndex = candidate.start;
			// Holds up to 3200 bits; the scan stops once it is full.
			byte[] bits = new byte[3200];
			short shPeek = pcmData[startIndex];
			int bitCount = 0;
			int exactCount = 0;
			int frames = 0;
			int halfCycleCount = 0;
			
			DecodedData current = new DecodedData(0xFFFFFFFF);
			
			// the bit scan advances the same index as the segment search
			for (; startIndex < endIndex; ++startIndex) {
				if (shPeek == 0) {
					if (pcmData[startIndex] != 0) {
						shPeek = pcmData[startIndex];
						++frames;
					}
					continue;
				} else if (shPeek > 0) {
					if (pcmData[startIndex] > 0) {
						if (shPeek < pcmData[startIndex]) {
							shPeek = pcmData[startIndex];
						}
						++frames;
						continue;
					} else {
						// A half-cycle whose extreme did not pass the threshold ends the bit scan.
						if (shPeek <= upperThreshold) {
							break;
						}
						++halfCycleCount;
					}
				} else if (pcmData[startIndex] < 0) {
					if (shPeek > pcmData[startIndex]) {
						shPeek = pcmData[startIndex];
					}
					++frames;
					continue;
				} else {
					if (shPeek >= lowerThreshold) {
						break;
					}
					++halfCycleCount;
				}
				
				// Only every second crossing closes a full cycle, so frames spans both halves
				// before it is classified and reset to 1.
				if (halfCycleCount % 2 == 0) {
					if (candidate.mode == 1) {
						// Mode 1 with cycleLength 40: 37 to 43 samples is a 0 and 32 to 36 is a 1,
						// with 39 to 41 and 33 to 35 counted as exact; any other length stops the
						// scan.
						if (frames >= candidate.cycleLength - 3.0F && frames <= candidate.cycleLength + 3.0F) {
							bits[bitCount++] = 0;
							if (frames >= candidate.cycleLength - 1.0F && frames <= candidate.cycleLength + 1.0F) {
								++exactCount;
							}
						} else {
							if (!(frames >= candidate.cycleLength - 6.0F - 2.0F) || !(frames <= candidate.cycleLength - 6.0F + 2.0F)) {
								break;
							}
							
							bits[bitCount++] = 1;
							if (frames >= candidate.cycleLength - 6.0F - 1.0F && frames <= candidate.cycleLength - 6.0F + 1.0F) {
								++exactCount;
							}
						}
						
						if (bitCount >= bits.length) {
							break;
						}
						
						frames = 1;
					} else if (candidate.mode == 3) {
						// Mode 3 is wider: with cycleLength 40, 33 to 47 samples is a 0 and 20 to
						// 32 is a 1, and exact still means within one sample of 40 or 26.
						if (frames >= candidate.cycleLength - 7.0F && frames <= candidate.cycleLength + 7.0F) {
							bits[bitCount++] = 0;
							if (frames >= candidate.cycleLength - 1.0F && frames <= candidate.cycleLength + 1.0F) {
								++exactCount;
							}
						} else {
							if (!(frames >= candidate.cycleLength - 14.0F - 6.0F) || !(frames <= candidate.cycleLength - 14.0F + 6.0F)) {
								break;
							}
							
							bits[bitCount++] = 1;
							if (frames >= candidate.cycleLength - 14.0F - 1.0F && frames <= candidate.cycleLength - 14.0F + 1.0F) {
								++exactCount;
							}
						}
						
						if (bitCount >= bits.length) {
							break;
						}
						
						frames = 1;
					}
				}
				
				// The crossing sample opens the next half-cycle.
				shPeek = pcmData[startIndex];
			}
			
			// The first candidate that parses becomes the result; a later one replaces it only
			// with more exact cycles, or the same count and a lower mode number.
			if (bestScore < 0) {
				parseFrame(result, bits, bitCount, candidate.mode);
				if (result.getStatus() == 0) {
					bestMode = candidate.mode;
					bestScore = exactCount;
				}
			} else {
				parseFrame(current, bits, bitCount, candidate.mode);
				if (current.getStatus() == 0) {
					if (exactCount > bestScore) {
						bestScore = exactCount;
						bestMode = candidate.mode;
						result = current;
					} else if (exactCount == bestScore && candidate.mode < bestMode) {
						bestMode = candidate.mode;
						result = current;
					}
				}
			}
		}
		
		return result;
	}
}
