/*
 * Static helpers shared by the audio decoders. findSync and findPreamble both track half-cycles: a
 * run of same-sign samples counts as one half-cycle, with its length in samples and its peak, and
 * it counts only when the peak clears amplitude gates that a static initializer may raise when the
 * class loads. findSync finds a long regular run, and findPreamble checks whether signal is still
 * present at the end of a buffer. decodeByMode picks a decoder by mode, and parseFrame turns a
 * demodulated bit stream into a checked frame. parseFrame returns nothing; it writes either a
 * status code or the decoded bytes into the DecodedData it is given.
 */
package com.newland.audio;

import android.os.Build;
import com.newland.audio.channel.driver.model.DecodedData;
import com.newland.audio.util.Checksum;

/**
 * <p>
 * Title: DecoderBase
 * </p>
 * <p>
 * Description: 音频解码公用方法
 * </p>
 * <p/>
 */
public class DecoderBase {
    /**
     * Amplitude gates, also read by SignalDecoder. A positive half-cycle counts only when its peak
     * is above upperThreshold, and a negative one only when its peak is below lowerThreshold. They
     * are not final because the static block may replace them.
     */
    protected static short upperThreshold = 2000;
    protected static short lowerThreshold = -2000;
    /**
     * Half-cycle length bands in samples, indexed 0 to 3. findSync classifies by the upper bounds
     * only, so 10 samples is over 8 but not over 13 and gives type 1. SignalDecoder.findCandidate
     * checks both bounds of one chosen band.
     */
    protected static final int[][] bitRanges = {{3, 8}, {9, 13}, {14, 21}, {22, 28}};

    static {
        // 特定机型使用更高的幅度阈值
        if (Build.MODEL != null
                && Build.MODEL.startsWith("GT-S5830")) {
            // Runs once when the class loads, before any decoder reads the gates, and widens them
            // from ±2000 to ±10000 for devices whose Build.MODEL has this prefix.
            upperThreshold = 10000;
            lowerThreshold = -10000;
        }
    }

    /**
     * find the start of sync.
     *
     * @param source     音频数据
     * @param startIndex 开始帧的位置
     * @param length     数据长度
     * @return 同步结果封装
     */
    public static DecodeResult findSync(short[] source, int startIndex, int length) {

        DecodeResult result = new DecodeResult();
        result.position = -1;
        result.type = -1;

        short currentAmplitude = source[0];
        int i;
        while (startIndex < length) {

            // Samples inside the gates are skipped one at a time. A loud sample starts a fresh
            // tracking pass whose state is local to that pass.
            if (source[startIndex] > upperThreshold || source[startIndex] < lowerThreshold) {
                int lastBitLength = 0;
                // 正半周峰值的一半
                int halfPeak = 0;
                // 负半周峰值的一半
                int halfValley = 0;
                int bitLength = 0;
                int bitCount = 0;
                int bitType = -1;
                int lastBitType = -1;

                currentAmplitude = source[startIndex];
                // Each sample either extends the current half-cycle or closes it on a sign change.
                // A closed half-cycle must be 3 to 28 samples long, have its peak beyond the gate,
                // and be larger than half the previous peak of the same sign; otherwise the pass
                // stops.
                for (i = startIndex; i < length; i++) {
                    if (currentAmplitude == 0) {
                        if (source[i] != 0) {
                            currentAmplitude = source[i];
                            bitLength++;
                        }
                    } else {
                        if (currentAmplitude > 0) {
                            if (source[i] > 0) {
                                if (source[i] > currentAmplitude)
                                    currentAmplitude = source[i];
                                bitLength++;
                            } else {
                                if (bitLength < 3 || bitLength > 28
                                        || currentAmplitude <= upperThreshold
                                        || currentAmplitude <= halfPeak
                                        ) {
                                    break;
                                }

                                if (bitLength <= bitRanges[0][1])
                                    bitType = 0;
                                else if (bitLength <= bitRanges[1][1])
                                    bitType = 1;
                                else if (bitLength <= bitRanges[2][1])
                                    bitType = 2;
                                else
                                    bitType = 3;

                                // Counts consecutive half-cycles of one type whose lengths differ
                                // from the previous one by at most 2. The last type and length are
                                // shared by both polarities, so each half-cycle is compared with
                                // the opposite-sign one before it. For example, lengths 10, 11, 13
                                // keep counting, but 10 then 13 restarts at 1.
                                if (lastBitType < 0)
                                    bitCount = 1;
                                else if (bitType == lastBitType
                                        && Math.abs(lastBitLength - bitLength) <= 2) {
                                    bitCount++;
                                } else {
                                    bitCount = 1;
                                }

                                // The sample that ended this half-cycle starts the next one, which
                                // is why the length restarts at 1.
                                halfPeak = currentAmplitude / 2;
                                currentAmplitude = source[i];
                                lastBitLength = bitLength;
                                lastBitType = bitType;
                                bitLength = 1;
                            }

                        } else {
                            if (source[i] < 0) {
                                if (source[i] < currentAmplitude)
                                    currentAmplitude = source[i];
                                bitLength++;
                            } else {
                                if (bitLength < 3 || bitLength > 28
                                        || currentAmplitude >= lowerThreshold
                                        || currentAmplitude >= halfValley
                                        ) {
                                    break;
                                }

                                if (bitLength <= bitRanges[0][1])
                                    bitType = 0;
                                else if (bitLength <= bitRanges[1][1])
                                    bitType = 1;
                                else if (bitLength <= bitRanges[2][1])
                                    bitType = 2;
                                else
                                    bitType = 3;

                                if (lastBitType < 0)
                                    bitCount = 1;
                                else if (bitType == lastBitType
                                        && Math.abs(lastBitLength - bitLength) <= 2) {
                                    bitCount++;
                                } else {
                                    bitCount = 1;
                                }

                                halfValley = currentAmplitude / 2;
                                currentAmplitude = source[i];
                                lastBitLength = bitLength;
                                lastBitType = bitType;
                                bitLength = 1;
                            }
                        }
                        // Twenty-one matching half-cycles in a row confirm sync. The reported
                        // position is where this pass began, not where the run was confirmed, and
                        // the type is the band of the last half-cycle.
                        if (bitCount > 20) {
                            result.position = startIndex;
                            result.type = bitType;
                            return result;
                        }
                    }
                }
            } else {
                i = startIndex;
            }

            // 从上次中断的位置之后继续查找
            startIndex = i + 1;
        }

        return result;
    }

    /**
     * Modes 0 and 2 go to SignalDecoder, mode 1 goes to WaveDecoder with argument 1, and every
     * other mode goes to WaveDecoder with argument 3.
     */
    public static DecodedData decodeByMode(int mode, short[] source, int end) {
        DecodedData dec;
        if (mode == 0 || mode == 2)
            return SignalDecoder.decode(source, end);
        else if (mode == 1)
            dec = WaveDecoder.decode(source, 0, end, 1);
        else
            dec = WaveDecoder.decode(source, 0, end, 3);
        return dec;
    }

    /**
     * Each element of recvBuf is one bit: 1 sets the bit and any other value leaves it clear. Bits
     * come in groups of nine: 8 data bits, most significant first, then a parity bit that makes
     * the count of ones even. A valid frame is 0xA5, two length bytes, packetLength payload bytes,
     * a checksum byte and 0x5A.
     */
    public static void parseFrame(DecodedData data, byte[] recvBuf, int recvIndex, int channelCount) {
        boolean dataType = false;

        // Every failure leaves through break frame, so at most one status is set, and setData is
        // reached only when every check passes.
        frame:
        {
            // 每个字节由 8 位数据和 1 位奇偶校验位组成
            int rawDataLength = (recvIndex - 5) / 9;
            // For example, recvIndex 95 gives (95 - 5) / 9 = 10 bytes; bits past the last whole
            // group are ignored.
            byte[] statusBytes = new byte[rawDataLength];
            int errorCount = 0, bitCount = 0, packetLength = 0;
            int mask = 0x80;
            int j = 0;

            if (recvIndex <= 32) {
                data.setStatus(-4);
                break frame;
            }

            for (int i = 0; i < recvIndex; i++) {
                if (j >= statusBytes.length) {
                    break;
                }

                // mask reaches 0 after the eighth data bit, so this element is the parity bit of
                // byte j.
                if (mask == 0) {

                    // 首字节为反相包头时，之后的数据整体取反
                    if (j == 0 && statusBytes[0] == 0x5A && recvBuf[i] != bitCount % 2)
                        dataType = true;

                    // In an inverted stream the parity bit is complemented too, so odd parity is
                    // expected, and each byte is flipped after its ones are counted; 0x5A flipped
                    // is the 0xA5 head. Because 0x5A has four ones, a parity bit of 1 on it marks
                    // the stream as inverted.
                    int checkBitPart;
                    if (dataType) {
                        checkBitPart = bitCount % 2 ^ 1;
                        statusBytes[j] ^= 0xFF;
                    } else {
                        checkBitPart = bitCount % 2;
                    }

                    if (recvBuf[i] != checkBitPart) {
                        errorCount++;
                    }

                    // The length is read once, after byte 2 is complete and already un-inverted,
                    // and only if no parity error has occurred so far. In ME11 mode only the low 4
                    // bits of byte 1 count. For example, A5 00 10 gives 16. A parity error in
                    // bytes 0 to 2 leaves packetLength at 0.
                    if (j == 2 && errorCount == 0)
                        packetLength = ((statusBytes[1] & (AudioConfig.mode == AudioMode.ME11 ? 0xF : 0xFF)) << 8)
                                | (statusBytes[2] & 0xFF);

                    j++;
                    mask = 0x80;
                    bitCount = 0;
                } else {
                    if (recvBuf[i] == 1) {
                        statusBytes[j] |= mask;
                        bitCount++;
                    }
                    mask >>= 1;
                }
            }

            if (statusBytes.length < 3) {
                data.setStatus(-4);
                break frame;
            } else if (statusBytes[0] != (byte) 0xA5) {
                data.setStatus(-4);
                break frame;
            } else if (statusBytes.length - 5 < packetLength) {
                data.setStatus(-5);
                break frame;
            } else if (statusBytes[packetLength + 4] != 0x5A) {
                data.setStatus(-5);
                break frame;
            }

            if (errorCount > 0) {
                data.setStatus(-3);
                break frame;
            } else if (Checksum.compute(statusBytes, 1, packetLength + 3) != statusBytes[packetLength + 3]) {
                data.setStatus(-3);
                break frame;
            }

            // Only the first stored frame sets startIndex, from the channelCount argument.
            if (data.size() == 0)
                data.startIndex = channelCount;
            data.setData(statusBytes);
        }

    }

    /**
     * 检查波形末尾是否仍有连续的有效信号.
     *
     * @param wave       音频波形
     * @param startIndex 开始位置
     * @param length     波形数据长度
     * @return  末尾最多 500 个点内有连续有效半周期时返回 -1，否则返回 length
     */
    public static int findPreamble(short[] wave, int startIndex, int length) {
        // Walks backward from the last sample over at most 500 samples, stopping early at
        // startIndex. bitCount is the current half-cycle length and bitLength the run of valid
        // half-cycles.
        short currentAmplitude = wave[length - 1];
        int bitCount = 0;
        int bitLength = 0;
        int preambleCount = 500;
        for (int i = length - 1; i >= startIndex && preambleCount > 0; i--, preambleCount--) {
            if (currentAmplitude == 0) {
                if (wave[i] != 0) {
                    currentAmplitude = wave[i];
                    bitCount++;
                }
            } else {
                if (currentAmplitude > 0) {
                    if (wave[i] > 0) {
                        if (currentAmplitude < wave[i])
                            currentAmplitude = wave[i];
                        bitCount++;
                    } else {
                        // A half-cycle is valid at 3 to 48 samples with its peak beyond the gate,
                        // and an invalid one resets the run. The half-cycle at the very end may be
                        // partial.
                        if (bitCount >= 3 && bitCount <= 48 && currentAmplitude > upperThreshold) {
                            bitLength++;
                        } else {
                            bitLength = 0;
                        }
                        currentAmplitude = wave[i];
                        bitCount = 1;
                    }
                } else {
                    if (wave[i] < 0) {
                        if (currentAmplitude > wave[i])
                            currentAmplitude = wave[i];
                        bitCount++;
                    } else {
                        if (bitCount >= 3 && bitCount <= 48 && currentAmplitude < lowerThreshold) {
                            bitLength++;
                        } else {
                            bitLength = 0;
                        }
                        currentAmplitude = wave[i];
                        bitCount = 1;
                    }
                }
                // Four valid half-cycles in a row mean signal is still present and return -1;
                // otherwise the method returns the full length.
                if (bitLength > 3) {
                    return -1;
                }
            }
        }

        return length;
    }
}
