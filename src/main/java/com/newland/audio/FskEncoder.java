/*
 * Builds an FSK waveform as raw bytes. getSize predicts the exact byte count, and encode, when the
 * buffer has that much room past the offset, writes a preamble, the data and a trailer in that
 * order. Everything is built from one unit, writeBit, which writes samplesPerCycle pairs of bytes
 * at one of two level combinations, so every size formula is a multiple of 2 * samplesPerCycle.
 * Every data bit is 12 units: a 1 is two 6-unit square cycles and a 0 is three 4-unit ones, so the
 * symbols differ in frequency but not in length.
 */
package com.newland.audio;

/**
 * <p>
 *     Title: FskEncoder
 * </p>
 * <p>
 *     Description: FSK Encoding, 用两个不同的频率分别表示二进制的两种状态。
 *
 * </p>
 */
public class FskEncoder implements Encoder {
    private static final Logger log = LogFactory.getLogger(FskEncoder.class);

    private int sampleRate;

    private int bitRate;

    /**
     * Byte pairs per unit, found by integer division. For example, 44100 Hz at bitRate 1000 gives
     * 44100 / 2000 = 22, so one unit is 44 bytes.
     */
    private int samplesPerCycle;

    private byte highLevel, lowLevel;

    /**
     * Passed to writeBit as changeUD; when set, both bytes of each pair get the same level.
     */
    private boolean inverted;

    public FskEncoder(int sampleRate, int bitRate, byte highLevel, byte lowLevel,
                      boolean inverted) {
        super();
        this.sampleRate = sampleRate;
        this.bitRate = bitRate;
        this.samplesPerCycle = sampleRate / (bitRate * 2);
        this.highLevel = highLevel;
        this.lowLevel = lowLevel;
        this.inverted = inverted;
    }

    @Override
    public int getSize(byte[] data2send) {
        return preambleSize() + encodedSize(data2send) + trailerSize();
    }

    /**
     * 48 units: nine bits, 12 mid-level units, three bits and 24 pattern bits, as written by
     * writeHeader. At samplesPerCycle 22 this is 2112 bytes.
     */
    private int preambleSize() {
        return samplesPerCycle * 2 * 8 * 6;
    }

    /**
     * Every data bit takes 12 units whatever its value, so one byte at samplesPerCycle 22 is 8 *
     * 12 * 44 = 4224 bytes.
     */
    private int encodedSize(byte[] data2send) {
        return data2send.length * 8 * 12 * 2 * samplesPerCycle;
    }

    /**
     * The 12 bits of writeTrailer, which is 528 bytes at samplesPerCycle 22.
     */
    private int trailerSize() {
        return samplesPerCycle * 2 * 12;
    }

    @Override
    public int encode(byte[] data, byte[] audioBuffer, int offset, boolean invertedV) {
        // When space is short nothing is written and the offset comes back unchanged, which is the
        // only sign of the failure to the caller.
        if (audioBuffer.length - offset < getSize(data)) {
            log.warn("Audiobuffer is not enough, need more bytes = "
                    + (getSize(data) - audioBuffer.length + offset));
        } else {
            // write preamble.
            offset = writeHeader(audioBuffer, offset, invertedV, inverted);

            // write data.
            offset = writeData(data, audioBuffer, offset, invertedV, inverted);

            // write trailer.
            offset = writeTrailer(audioBuffer, offset, invertedV, inverted);
        }

        return offset;
    }

    /**
     * Writes 111 000 111, then 12 units of byte 0x80 in both positions whatever the inversion
     * flags are, then 111, then the pattern 000111 four times.
     */
    private int writeHeader(byte[] buffer, int offset, boolean invertUp, boolean changeUD) {
        for (int j = 0; j < 3; j++) {
            offset = writeBit(buffer, offset, 1, invertUp, changeUD);
        }

        for (int j = 0; j < 3; j++) {
            offset = writeBit(buffer, offset, 0, invertUp, changeUD);
        }

        for (int j = 0; j < 3; j++) {
            offset = writeBit(buffer, offset, 1, invertUp, changeUD);
        }


        // 中间电平
        for (int j = 0; j < 12; j++) {
            for (int i = 0; i < samplesPerCycle; i++) {
                buffer[offset++] = -128;
                buffer[offset++] = -128;
            }
        }

        for (int j = 0; j < 3; j++) {
            offset = writeBit(buffer, offset, 1, invertUp, changeUD);
        }

        offset = writeBit(buffer, offset, 0, invertUp, changeUD);
        offset = writeBit(buffer, offset, 0, invertUp, changeUD);
        offset = writeBit(buffer, offset, 0, invertUp, changeUD);
        offset = writeBit(buffer, offset, 1, invertUp, changeUD);
        offset = writeBit(buffer, offset, 1, invertUp, changeUD);
        offset = writeBit(buffer, offset, 1, invertUp, changeUD);
        offset = writeBit(buffer, offset, 0, invertUp, changeUD);
        offset = writeBit(buffer, offset, 0, invertUp, changeUD);
        offset = writeBit(buffer, offset, 0, invertUp, changeUD);
        offset = writeBit(buffer, offset, 1, invertUp, changeUD);
        offset = writeBit(buffer, offset, 1, invertUp, changeUD);
        offset = writeBit(buffer, offset, 1, invertUp, changeUD);
        offset = writeBit(buffer, offset, 0, invertUp, changeUD);
        offset = writeBit(buffer, offset, 0, invertUp, changeUD);
        offset = writeBit(buffer, offset, 0, invertUp, changeUD);
        offset = writeBit(buffer, offset, 1, invertUp, changeUD);
        offset = writeBit(buffer, offset, 1, invertUp, changeUD);
        offset = writeBit(buffer, offset, 1, invertUp, changeUD);
        offset = writeBit(buffer, offset, 0, invertUp, changeUD);
        offset = writeBit(buffer, offset, 0, invertUp, changeUD);
        offset = writeBit(buffer, offset, 0, invertUp, changeUD);
        offset = writeBit(buffer, offset, 1, invertUp, changeUD);
        offset = writeBit(buffer, offset, 1, invertUp, changeUD);
        offset = writeBit(buffer, offset, 1, invertUp, changeUD);

        return offset;
    }

    private int writeData(byte[] packet, byte[] buffer, int offset, boolean invertUp, boolean changeUD) {
        int valueSize = packet.length;
        for (int b = 0; b < valueSize; b++) {
            // Bits go most significant first.
            for (int i = 7; i >= 0; i--) {
                boolean highSignal = ((packet[b] >> i) & 0x01) != 0;
                // A 1 is 000111 twice and a 0 is 0011 three times; both take 12 units, which
                // encodedSize relies on.
                if (highSignal) {
                    for (int j = 0; j < 2; j++) {
                        for (int k = 0; k < 3; k++) {
                            offset = writeBit(buffer, offset, 0, invertUp, changeUD);
                        }
                        for (int k = 0; k < 3; k++) {
                            offset = writeBit(buffer, offset, 1, invertUp, changeUD);
                        }
                    }
                } else {
                    for (int j = 0; j < 3; j++) {
                        for (int k = 0; k < 2; k++) {
                            offset = writeBit(buffer, offset, 0, invertUp, changeUD);
                        }
                        for (int k = 0; k < 2; k++) {
                            offset = writeBit(buffer, offset, 1, invertUp, changeUD);
                        }
                    }
                }
            }
        }
        return offset;
    }

    /**
     * Writes the pattern 000111 twice.
     */
    private int writeTrailer(byte[] buffer, int offset, boolean invertUp, boolean changeUD) {
        offset = writeBit(buffer, offset, 0, invertUp, changeUD);
        offset = writeBit(buffer, offset, 0, invertUp, changeUD);
        offset = writeBit(buffer, offset, 0, invertUp, changeUD);
        offset = writeBit(buffer, offset, 1, invertUp, changeUD);
        offset = writeBit(buffer, offset, 1, invertUp, changeUD);
        offset = writeBit(buffer, offset, 1, invertUp, changeUD);
        offset = writeBit(buffer, offset, 0, invertUp, changeUD);
        offset = writeBit(buffer, offset, 0, invertUp, changeUD);
        offset = writeBit(buffer, offset, 0, invertUp, changeUD);
        offset = writeBit(buffer, offset, 1, invertUp, changeUD);
        offset = writeBit(buffer, offset, 1, invertUp, changeUD);
        offset = writeBit(buffer, offset, 1, invertUp, changeUD);
        return offset;
    }


    /**
     * invertUp picks the first byte's level for bit 0: lowLevel when set, highLevel when not, and
     * the other level for bit 1. changeUD makes the second byte equal the first; without it the
     * second byte takes the opposite level. For example, with both flags false, bit 0 writes
     * highLevel then lowLevel in each pair.
     */
    private int writeBit(byte[] buffer, int offset, int bit, boolean invertUp, boolean changeUD) {

        byte velocityLower, velocityUpper;
        if (invertUp) {
            if (changeUD) {
                velocityLower = bit == 0 ? lowLevel : highLevel;
                velocityUpper = bit == 0 ? lowLevel : highLevel;
            } else {
                velocityLower = bit == 0 ? lowLevel : highLevel;
                velocityUpper = bit == 0 ? highLevel : lowLevel;
            }
        } else {
            if (changeUD) {
                velocityLower = bit == 0 ? highLevel : lowLevel;
                velocityUpper = bit == 0 ? highLevel : lowLevel;
            } else {
                velocityLower = bit == 0 ? highLevel : lowLevel;
                velocityUpper = bit == 0 ? lowLevel : highLevel;
            }
        }

        // Writes exactly 2 * samplesPerCycle bytes with no bounds check, relying on the size check
        // in encode.
        for (int i = 0; i < samplesPerCycle; i++) {
            buffer[offset++] = velocityLower;
            buffer[offset++] = velocityUpper;
        }


        return offset;

    }
}
