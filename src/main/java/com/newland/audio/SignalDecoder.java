/*
 * Demodulates a buffer of signed samples into frames. decode runs decodeBits with zero-crossing
 * detection first and, if that result's kind is not 0, runs it again with quarter-peak hysteresis.
 * decodeBits asks findCandidate for a run of at least 20 regular half-cycles that ends in a longer
 * one. It uses the run's average through makeCandidate as the timing reference, reads bits from
 * the polarity of the half-cycles that follow, and passes them to parseFrame, which stores frames
 * or a status in one shared DecodedData. Up to three frames are tried per pass.
 */
package com.newland.audio;

import com.newland.audio.channel.driver.model.DecodedData;

/**
 * <p>
 *     Title: SignalDecoder
 * </p>
 * <p>
 *     Description: 信号数据解码器
 *
 * </p>
 * <p/>
 */
final class SignalDecoder extends DecoderBase {

    /**
     * In samplingMode 1 the crossing point moves to minus a quarter of the current peak, so a
     * half-cycle ends only after the signal passes that far to the other side; every other mode
     * uses 0. For example, a peak of 8000 gives -2000, so a sample of -1500 still belongs to the
     * positive half-cycle.
     */
    private static int computeTolerance(short amp, int samplingMode) {
        int tolerance = 0;

        switch (samplingMode) {
            case 1:
                tolerance = -amp / 4;
                break;
        }
        return tolerance;
    }

    /**
     * 创建编解码数据信息实例
     *
     * @param frameStart 帧开始位置
     * @param sliceSize  半周期量化点总数
     * @param pointBits  半周期个数
     * @param frameType  位宽范围索引
     * @return FrameCandidate
     */
    private static FrameCandidate makeCandidate(int frameStart, int sliceSize, int pointBits, int frameType) {
        // All limits scale the average half-cycle length, sliceSize / pointBits. For example, 250
        // samples over 25 half-cycles give cycleLength 20.0, bitLength 10, short range 7 to 14 and
        // long range 15 to 26. Both call sites pass pointBits of at least 20.
        FrameCandidate candidate = new FrameCandidate();

        candidate.mode = frameType;
        candidate.start = frameStart;
        candidate.cycleLength = (float) (sliceSize * 2.0 / pointBits);
        candidate.bitLength = (int) Math.round(sliceSize * 1.0 / pointBits);
        candidate.minLong = (int) Math.ceil(sliceSize * 2 * 0.75 / pointBits);
        candidate.maxLong = (int) Math.ceil(sliceSize * 2 * 1.3 / pointBits);
        candidate.minShort = (int) Math.floor(sliceSize * 0.7 / pointBits);
        candidate.maxShort = (int) Math.floor(sliceSize * 1.4 / pointBits);
        // 返回帧数据信息
        return candidate;
    }

    /**
     * 找到编解码帧数据信息
     *
     * @param waveSlice        信号波形数据集合
     * @param searchStart      查找起始位置
     * @param waveSliceSize    波形数据量化点数
     * @param samplingMode     采样类型
     * @param expectedBitRange 预期位数范围索引
     * @return FrameCandidate
     */
    private static FrameCandidate findCandidate(short[] waveSlice, int searchStart, int waveSliceSize,
                                                int samplingMode, int expectedBitRange) {
        short currentAmplitude;

        // Looks for a sample beyond the gates, then measures half-cycles against the single band
        // bitRanges[expectedBitRange], for example 3 to 8 samples for band 0. Returns null if the
        // buffer ends without a match.
        for (; searchStart < waveSliceSize; searchStart++) {
            if (waveSlice[searchStart] > upperThreshold || waveSlice[searchStart] < lowerThreshold) {
                // 正半周峰值的一半
                int halfPeak = 0;
                // 负半周峰值的一半
                int halfValley = 0;
                // 半周期量化点总数
                int halfCycleTotal = 0;
                // 半周期的个数
                int halfCycleCount = 0;
                // 信号半周期的量化点数
                int signalHalfCycle = 0;

                currentAmplitude = waveSlice[searchStart];
                // The inner loop shares searchStart with the outer one, so after a failed run the
                // search resumes just past the sample that ended it.
                for (; searchStart < waveSliceSize; searchStart++) {
                    if (currentAmplitude == 0) {
                        if (waveSlice[searchStart] != 0) {
                            currentAmplitude = waveSlice[searchStart];
                            signalHalfCycle++;
                        }
                    } else {
                        if (currentAmplitude > 0) {
                            if (waveSlice[searchStart] > computeTolerance(currentAmplitude, samplingMode)) {
                                if (currentAmplitude < waveSlice[searchStart])
                                    currentAmplitude = waveSlice[searchStart];
                                signalHalfCycle++;
                            } else {
                                // A half-cycle outside the band, under the gate, or not above half
                                // the previous same-sign peak ends the run. It becomes a candidate
                                // only if it is too long, loud enough, and follows at least 20
                                // accepted half-cycles.
                                if (signalHalfCycle < bitRanges[expectedBitRange][0]
                                        || signalHalfCycle > bitRanges[expectedBitRange][1]
                                        || currentAmplitude <= upperThreshold
                                        || currentAmplitude <= halfPeak) {
                                    if (signalHalfCycle > bitRanges[expectedBitRange][1]
                                            && halfCycleCount >= 20
                                            && currentAmplitude > upperThreshold) {
                                        // The start is placed in the middle of that long
                                        // half-cycle, and the statistics cover only the accepted
                                        // half-cycles before it.
                                        return makeCandidate(searchStart - (signalHalfCycle >> 1), halfCycleTotal,
                                                halfCycleCount, expectedBitRange);
                                    } else {
                                        break;
                                    }
                                } else {
                                    halfCycleCount++;
                                    halfCycleTotal += signalHalfCycle;
                                    halfPeak = currentAmplitude / 2;
                                    signalHalfCycle = 1;
                                    currentAmplitude = waveSlice[searchStart];
                                    // A run of more than 240 regular half-cycles is dropped
                                    // without a candidate.
                                    if (halfCycleCount > 240) {
                                        break;
                                    }
                                }
                            }
                        } else {
                            if (waveSlice[searchStart] < computeTolerance(currentAmplitude, samplingMode)) {
                                if (currentAmplitude > waveSlice[searchStart])
                                    currentAmplitude = waveSlice[searchStart];
                                signalHalfCycle++;
                            } else {
                                // Same as the positive branch, using the lower gate and half the
                                // previous trough.
                                if (signalHalfCycle < bitRanges[expectedBitRange][0]
                                        || signalHalfCycle > bitRanges[expectedBitRange][1]
                                        || currentAmplitude >= lowerThreshold
                                        || currentAmplitude >= halfValley) {
                                    if (signalHalfCycle > bitRanges[expectedBitRange][1]
                                            && halfCycleCount >= 20
                                            && currentAmplitude < lowerThreshold) {
                                        return makeCandidate(searchStart - (signalHalfCycle >> 1), halfCycleTotal,
                                                halfCycleCount, expectedBitRange);
                                    } else {
                                        break;
                                    }
                                } else {
                                    halfCycleCount++;
                                    halfCycleTotal += signalHalfCycle;
                                    signalHalfCycle = 1;
                                    halfValley = currentAmplitude / 2;
                                    currentAmplitude = waveSlice[searchStart];
                                    if (halfCycleCount > 240) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * 分析数字信号
     *
     * @param waveSlice     输入信号音波
     * @param waveSliceSize 信号音波数量
     * @return DecodedData
     */
    public static DecodedData decode(short[] waveSlice, int waveSliceSize) {
        // Mode 0 is tried first and its result is kept only when kind is 0; otherwise the mode 1
        // result replaces it entirely.
        DecodedData data = decodeBits(waveSlice, waveSliceSize, 0);
        if (data != null && data.kind == 0) {
            return data;
        } else {
            return decodeBits(waveSlice, waveSliceSize, 1);
        }
    }



    /**
     * 解析音频编解码信息
     *
     * @param waveSlice     信号音波
     * @param waveSliceSize 信号波长
     * @param samplingMode  编码模式
     * @return DecodedData
     */
    private static DecodedData decodeBits(short[] waveSlice, int waveSliceSize, int samplingMode) {
        // 得到被扫描的半音频头所在的位置
        FrameCandidate candidate;
        // 开始扫描的位置，默认是0
        int searchStart = 0;
        // 默认的频谱参照量化点数
        int expectedBitRange = 0;
        int bitCount;
        int searchCount = 0;
        int sliceLength;
        int bitOffset;
        int samplingPoint;
        // 当前半周期的极性：1-负半周，2-正半周
        int polarity;

        byte[] bitArray;

        short signalLevel;
        // Collects every frame found in this pass; parseFrame either adds to it or sets its
        // status.
        DecodedData data = new DecodedData(0);
        do {
            // 查找数据信息
            candidate = findCandidate(waveSlice, searchStart, waveSliceSize, samplingMode, expectedBitRange);

            // 如果是扫描失败，尝试使用另外一个预期数字信号量化点数
            if (candidate == null && data.kind != 0 && expectedBitRange == 0) {
                // The band 2 retry happens only while the band is still 0 and data.kind is not 0.
                candidate = findCandidate(waveSlice, searchStart, waveSliceSize, samplingMode, 2);
            }
            // 如果此时还是没有找到，返回已解析的数据
            if (candidate == null) {
                // Without a candidate, the method ends early with whatever has been decoded so
                // far.
                return data;
            }

            // 设置当前量化的数字信号规则
            expectedBitRange = candidate.mode;

            // 设置每个半周期中的量化波的起始位置
            int sliceStartIndex = candidate.start;

            // 设置量化波宽度
            float expectedBitLength = candidate.cycleLength;

            // 设置标准半周期量化波宽度
            int typicalBitLength = candidate.bitLength;

            // 设置短半周期量化波最小范围
            int minShortBitLength = candidate.minShort;

            // 设置短半周期量化波最大范围
            int maxShortBitLength = candidate.maxShort;

            // 设置长半周期量化波最小范围
            int minLongBitLength = candidate.minLong;

            // 设置长半周期量化波最大范围
            int maxLongBitLength = candidate.maxLong;

            // 位数据缓冲区
            bitArray = new byte[3200];
            // 设置当前音频捕获的量化点数
            sliceLength = 0;
            // 已解析的位数
            bitOffset = 0;
            // 获取当前量化点信号
            signalLevel = waveSlice[sliceStartIndex];
            // 设置处理模式
            bitCount = 1;
            // 信号是否处于最初的信号数据，默认是1
            samplingPoint = 1;

            // bitCount is a two-state machine. In state 1, a half-cycle no longer than
            // maxShortBitLength + 1 yields a bit and moves to state 2. In state 2, a half-cycle
            // nearer the full-cycle length yields a bit and stays in state 2, while one nearer the
            // half-cycle length yields nothing and returns to state 1. So a long half-cycle, or a
            // pair of short ones, carries one bit, taken from the polarity: positive gives 1 and
            // negative gives 0.
            while (sliceStartIndex < waveSliceSize) {
                if (signalLevel == 0) {
                    if (waveSlice[sliceStartIndex] != 0) {
                        signalLevel = waveSlice[sliceStartIndex];
                        sliceLength++;
                    }
                } else {
                    if (signalLevel > 0) {
                        if (waveSlice[sliceStartIndex] > computeTolerance(signalLevel, samplingMode)) {
                            if (signalLevel < waveSlice[sliceStartIndex]) {
                                signalLevel = waveSlice[sliceStartIndex];
                            }
                            sliceLength++;
                        } else {
                            // Any break stops demodulation of this frame, but the bits gathered so
                            // far still go to parseFrame.
                            if (sliceLength < minShortBitLength || sliceLength > maxLongBitLength) break;
                            // samplingPoint is 1 only for the first half-cycle, which alone is
                            // exempt from this amplitude check.
                            if (signalLevel < upperThreshold && samplingPoint == 0) break;
                            polarity = 2;
                            if (bitCount == 1) {
                                if (sliceLength < minShortBitLength || sliceLength > maxShortBitLength + 1) break;
                                if (polarity == 1) {
                                    bitArray[bitOffset++] = 0;
                                } else {
                                    bitArray[bitOffset++] = 1;
                                }
                                // 3200 bits is the buffer limit, about 355 nine-bit bytes.
                                if (bitOffset >= 3200) break;
                                bitCount = 2;
                            } else if (bitCount == 2) {
                                // For example, with bitLength 10 and cycleLength 20, an 18-sample
                                // half-cycle is nearer 20 and writes a bit, while an 11-sample one
                                // is nearer 10 and waits for its partner.
                                boolean useExpectedBitLength = Math.abs(sliceLength - typicalBitLength) < Math.abs(sliceLength - expectedBitLength);
                                if (sliceLength < minShortBitLength || sliceLength > maxLongBitLength + 2)
                                    break;
                                if (!useExpectedBitLength) {
                                    if (polarity == 1) {
                                        bitArray[bitOffset++] = 0;
                                    } else {
                                        bitArray[bitOffset++] = 1;
                                    }
                                    if (bitOffset >= 3200) break;
                                    bitCount = 2;
                                } else {
                                    bitCount = 1;
                                }
                            }

                            signalLevel = waveSlice[sliceStartIndex];
                            sliceLength = 1;
                            samplingPoint = 0;
                        }
                    } else {
                        if (waveSlice[sliceStartIndex] < computeTolerance(signalLevel, samplingMode)) {
                            if (signalLevel > waveSlice[sliceStartIndex]) {
                                signalLevel = waveSlice[sliceStartIndex];
                            }
                            sliceLength++;
                        } else {
                            if (sliceLength < minShortBitLength || sliceLength > maxLongBitLength) break;
                            if (signalLevel > lowerThreshold && samplingPoint == 0) break;
                            polarity = 1;
                            if (bitCount == 1) {
                                if (sliceLength < minShortBitLength || sliceLength > maxShortBitLength + 1) break;
                                if (polarity == 1) {
                                    bitArray[bitOffset++] = 0;
                                } else {
                                    bitArray[bitOffset++] = 1;
                                }
                                if (bitOffset >= 3200) break;
                                bitCount = 2;
                            } else if (bitCount == 2) {
                                boolean useExpectedBitLength = Math.abs(sliceLength - typicalBitLength) < Math.abs(sliceLength - expectedBitLength);
                                if (sliceLength < minShortBitLength || sliceLength > maxLongBitLength + 2)
                                    break;
                                if (!useExpectedBitLength) {
                                    if (polarity == 1) {
                                        bitArray[bitOffset++] = 0;
                                    } else {
                                        bitArray[bitOffset++] = 1;
                                    }
                                    if (bitOffset >= 3200) break;
                                    bitCount = 2;
                                } else {
                                    bitCount = 1;
                                }
                            }

                            signalLevel = waveSlice[sliceStartIndex];
                            sliceLength = 1;
                            samplingPoint = 0;
                        }
                    }
                }

                sliceStartIndex++;
            }

            // candidate.mode is passed as channelCount, so the first stored frame records the band
            // index in startIndex.
            parseFrame(data, bitArray, bitOffset, candidate.mode);
            searchCount++;
            // The next search starts 100 samples past where demodulation stopped. The loop ends
            // after three attempts or once that start falls within the last 1000 samples.
            searchStart = sliceStartIndex + 100;
        } while (searchCount < 3
                && searchStart > 0
                && searchStart < waveSliceSize - 1000);

        return data;
    }
}
