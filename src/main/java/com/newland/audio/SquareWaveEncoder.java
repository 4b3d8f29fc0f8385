/*
 * Encodes bytes as square-wave symbols, each written as pairs of bytes. A 0 bit is one cycle of
 * lowPeriod samples and a 1 bit one cycle of highPeriod samples. encode checks for room with
 * getSize, then writes the data bits followed by a pilot of 128 zero symbols. getSize counts the
 * zeros and ones, so it gives exactly the bytes encode writes.
 */
package com.newland.audio;

/**
 * <p>
 * Title: SquareWaveEncoder
 * </p>
 * <p>
 * Description: Square Wave Encoding, 用两种不同周期的方波分别表示二进制的 0 和 1。
 * </p>
 */
public final class SquareWaveEncoder implements Encoder {
    private static final Logger log = LogFactory.getLogger(SquareWaveEncoder.class);

    private int sampleRate;

    private int lowFrequency, highFrequency;

    /**
     * Periods in samples, found by integer division. For example, 44100 Hz at 2000 Hz gives 22, so
     * a 0 symbol is 22 pairs, or 44 bytes.
     */
    private int lowPeriod, highPeriod;

    private byte highLevel, lowLevel;

    private boolean inverted;

    public SquareWaveEncoder(int sampleRate, int lowFrequency, int highFrequency,
                             byte highLevel, byte lowLevel, boolean inverted) {
        super();
        this.sampleRate = sampleRate;
        this.lowFrequency = lowFrequency;
        this.highFrequency = highFrequency;
        this.lowPeriod = sampleRate / lowFrequency;
        this.highPeriod = sampleRate / highFrequency;
        this.highLevel = highLevel;
        this.lowLevel = lowLevel;
        this.inverted = inverted;
    }

    @Override
    public int getSize(byte[] data2send) {
        return pilotSize() + encodedSize(data2send);
    }

    /**
     * 128 zero symbols of 2 * lowPeriod bytes each.
     */
    private int pilotSize() {
        return sampleRate / lowFrequency * 2 * 128;
    }

    private int encodedSize(byte[] data2send) {
        int zeroCount = 0;
        int oneCount = 0;

        int valueSize = data2send.length;
        for (int b = 0; b < valueSize; b++) {
            for (int i = 0; i < 8; i++) {
                boolean highSignal = (data2send[b] >> i & 0x01) != 0;
                if (highSignal) {
                    oneCount++;
                } else {
                    zeroCount++;
                }
            }
        }
        // For example, byte 0x01 at periods 22 and 11 has seven zeros and one one: (7 * 22 + 11) *
        // 2 = 330 bytes.
        int length1 = zeroCount * (sampleRate / lowFrequency)
                + oneCount * (sampleRate / highFrequency);
        return length1 * 2;
    }

    @Override
    public int encode(byte[] packet, byte[] buffer, int offset, boolean inverted) {
        // When the buffer is short nothing is written and the offset returns unchanged. The
        // inverted parameter picks which level starts each symbol, while the field of the same
        // name makes both bytes of a pair equal.
        if (buffer.length - offset < getSize(packet)) {
            log.warn("Audiobuffer is not enough, need more bytes = "
                    + (getSize(packet) - buffer.length + offset));
        } else {
            // write data block.
            offset = writeData(packet, buffer, offset, inverted, this.inverted);

            // write pilot.
            offset = writePilot(buffer, offset, inverted, this.inverted);
        }

        return offset;
    }

    private int writePilot(byte[] buffer, int offset, boolean invertUp, boolean changeUD) {
        for (int i = 0; i < 128; i++) {
            offset = writeSymbol(buffer, offset, 0, invertUp, changeUD);
        }

        return offset;
    }

    private int writeData(byte[] packet, byte[] buffer, int offset, boolean invertUp,
                          boolean changeUD) {
        int valueSize = packet.length;

        // 从低位到高位逐位写入
        for (int b = 0; b < valueSize; b++) {
            for (int i = 0; i < 8; i++) {
                boolean highSignal = (packet[b] >> i & 0x01) != 0;
                offset = writeSymbol(buffer, offset, (highSignal ? 1 : 0),
                        invertUp, changeUD);
            }
        }

        return offset;
    }

    /**
     * invertUp starts the first byte at highLevel, otherwise at lowLevel. changeUD gives the
     * second byte the same level as the first, otherwise the opposite one. The second half of each
     * cycle swaps each byte to the other level.
     */
    private int writeSymbol(byte[] buffer, int offset, int symbol, boolean invertUp,
                            boolean changeUD) {
        byte velocityLeft, velocityRight;
        if (invertUp) {
            if (changeUD) {
                velocityLeft = highLevel;
                velocityRight = highLevel;
            } else {
                velocityLeft = highLevel;
                velocityRight = lowLevel;
            }
        } else {
            if (changeUD) {
                velocityLeft = lowLevel;
                velocityRight = lowLevel;
            } else {
                velocityLeft = lowLevel;
                velocityRight = highLevel;
            }
        }
        // 每半个周期写入 period / 2 个双声道采样 (an odd period: the first half takes the extra one)
        if (symbol == 0) {
            // Writes lowPeriod pairs in all, 2 * lowPeriod bytes, which matches encodedSize and
            // pilotSize.
            for (int i = 0; i < lowPeriod; i += 2) {
                buffer[offset++] = velocityLeft;
                buffer[offset++] = velocityRight;
            }
            for (int i = 1; i < lowPeriod; i += 2) {
                buffer[offset++] = velocityLeft == highLevel ? lowLevel
                        : highLevel;
                buffer[offset++] = velocityRight == highLevel ? lowLevel
                        : highLevel;
            }
        } else {
            for (int i = 0; i < highPeriod; i += 2) {
                buffer[offset++] = velocityLeft;
                buffer[offset++] = velocityRight;
            }
            for (int i = 1; i < highPeriod; i += 2) {
                buffer[offset++] = velocityLeft == highLevel ? lowLevel
                        : highLevel;
                buffer[offset++] = velocityRight == highLevel ? lowLevel
                        : highLevel;
            }
        }
        return offset;
    }
}
