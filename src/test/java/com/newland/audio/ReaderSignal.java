package com.newland.audio;

import com.newland.audio.util.Checksum;

import java.io.ByteArrayOutputStream;

/** What a headset reader sends back: its frames as microphone samples (16-bit mono). */
public final class ReaderSignal {
    private ReaderSignal() {
    }

    /** A5 | flags + length | command | checksum | 5A, the link frame of both sides. */
    public static byte[] frame(int flags, byte... command) {
        byte[] frame = new byte[command.length + 5];
        frame[0] = (byte) 0xa5;
        frame[1] = (byte) (flags & 0xf0 | (command.length >> 8) & 0xf);
        frame[2] = (byte) command.length;
        System.arraycopy(command, 0, frame, 3, command.length);
        frame[frame.length - 2] = Checksum.compute(frame, 1, frame.length - 2);
        frame[frame.length - 1] = 0x5a;
        return frame;
    }

    /** The reader's bit order: each byte MSB first, then its even-parity bit. */
    static byte[] bits(byte[] frame) {
        ByteArrayOutputStream bits = new ByteArrayOutputStream();
        for (byte b : frame) {
            for (int i = 7; i >= 0; i--) bits.write((b >> i) & 1);
            bits.write(Integer.bitCount(b & 0xff) % 2);
        }
        return bits.toByteArray();
    }

    /**
     * The frame as one square cycle a bit (lowFreq for 0, highFreq for 1) after a lead-in of 32 zero
     * cycles, written by the project's SquareWaveEncoder: it sends LSB first, so the bits are packed that way.
     */
    public static short[] square(byte[] frame, int lowFreq, int highFreq) {
        byte[] bits = bits(frame);
        byte[] packed = new byte[4 + (bits.length + 7) / 8];
        for (int k = 0; k < bits.length; k++) packed[4 + k / 8] |= bits[k] << (k % 8);
        SquareWaveEncoder encoder = new SquareWaveEncoder(48000, lowFreq, highFreq, (byte) -1, (byte) 0, false);
        byte[] stereo = new byte[encoder.getSize(packed)];
        encoder.encode(packed, stereo, 0, true);
        short[] mono = new short[stereo.length / 2 + 1000];
        for (int i = 0; i < stereo.length / 2; i++) mono[i] = (short) (((stereo[2 * i] & 0xff) - 128) << 8);
        return mono;
    }

    /** The frame as biphase runs of t samples: 40 lead-in runs, then for each bit a 2t run for a bit equal to the next
     *  run's polarity (positive = 1), or two t runs, the second giving the bit. */
    static short[] biphase(byte[] frame, int t) {
        ByteArrayOutputStream runs = new ByteArrayOutputStream();
        for (int i = 0; i < 40; i++) runs.write(i % 2 == 0 ? 1 : 0);
        int polarity = 0; // the last lead-in run was negative
        byte[] bits = java.util.Arrays.copyOf(bits(frame), bits(frame).length + 16); // and a 16-bit tail of 0s
        for (byte bit : bits) {
            polarity ^= 1;
            if (polarity == bit) {
                runs.write(polarity + 2); // long run
            } else {
                runs.write(polarity);
                polarity ^= 1;
                runs.write(polarity);
            }
        }
        short[] pcm = new short[runs.size() * 2 * t + 1000];
        int n = 0;
        for (byte run : runs.toByteArray()) {
            short level = (short) ((run & 1) == 1 ? 20000 : -20000);
            for (int i = 0; i < (run > 1 ? 2 * t : t); i++) pcm[n++] = level;
        }
        return pcm;
    }
}
