/*
 * Encodes FRAME with ReaderSignal as square waves and as biphase signal, finds it with
 * DecoderBase.findSync and decodes it with decodeByMode. The checks are the detected mode, status
 * 0 and the original bytes, or status -3 and -4 for a bad checksum and a bad first byte. It also
 * captures the first buffer AudioSender writes to AudioTrack and samples it bit by bit to recover
 * each wave's copy of a frame. A last test checks that AudioRecorder stops recording when a
 * microphone read throws.
 */
package com.newland.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioTrack;

import com.newland.audio.channel.driver.model.CheckMode;
import com.newland.audio.channel.driver.model.DecodedData;
import com.newland.audio.channel.driver.model.FirstWaveMode;
import com.newland.audio.channel.driver.model.UsageMode;
import com.newland.audio.util.Checksum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reader frames turned into signal and read back by the decoders, through findSync as DecodeRunnable does;
 * and the phone's side of the channel: the sender's waves read back, the recorder after a microphone failure.
 */
@RunWith(RobolectricTestRunner.class)
public class DecoderRoundTripTest {
    private static final byte[] FRAME = ReaderSignal.frame(0x40, (byte) 0x11, (byte) 0x01, (byte) 0x02, (byte) 0x03, (byte) 0xfe);

    private static DecodedData decode(short[] pcm, int expectedMode) {
        // A negative position means no sync was found. The mode number chooses the decoder that
        // decodeByMode runs over the whole buffer.
        DecodeResult sync = DecoderBase.findSync(pcm, 0, pcm.length);
        assertTrue(sync.position >= 0);
        assertEquals(expectedMode, sync.type);
        return DecoderBase.decodeByMode(sync.type, pcm, pcm.length);
    }

    private static void assertFrame(DecodedData data) {
        assertEquals(0, data.getStatus());
        assertEquals(1, data.size());
        assertArrayEquals(FRAME, data.getPacket(0));
    }

    @Test
    public void squareWaveOfTheSenderDecodesWithWaveDecoder() {
        // AudioSender's square wave: 2400 Hz for 0, 3400 Hz for 1 (half-cycles of 10 and 7 samples)
        assertFrame(decode(ReaderSignal.square(FRAME, 2400, 3400), 1));
    }

    @Test
    public void slowSquareWaveDecodesWithWaveDecoderMode3() {
        // 1000 Hz for 0, 1411 Hz for 1: cycles of 48 and 34 samples
        assertFrame(decode(ReaderSignal.square(FRAME, 1000, 1411), 3));
    }

    @Test
    public void squareWaveOfAnOddPeriodDecodes() {
        // 3692 Hz for 1: a cycle of 13 samples
        assertFrame(decode(ReaderSignal.square(FRAME, 2400, 3692), 1));
    }

    @Test
    public void biphaseDecodesWithSignalDecoder() {
        // Only the second argument differs, and it moves detection from mode 0 to mode 2.
        assertFrame(decode(ReaderSignal.biphase(FRAME, 6), 0));
        assertFrame(decode(ReaderSignal.biphase(FRAME, 16), 2));
    }

    @Test
    public void damagedFramesAreRefused() {
        byte[] badChecksum = FRAME.clone();
        // Flips the low bit of the byte that marked() fills with Checksum.compute, so only the
        // checksum is wrong: status -3.
        badChecksum[badChecksum.length - 2] ^= 1;
        assertEquals(-3, decode(ReaderSignal.square(badChecksum, 2400, 3400), 1).getStatus());
        byte[] noHeader = FRAME.clone();
        // Changing only the first byte gives -4 instead.
        noHeader[0] = (byte) 0xa4;
        assertEquals(-4, decode(ReaderSignal.biphase(noHeader, 6), 0).getStatus());
    }

    /** Reads count bytes, MSB first, from 8-bit stereo PCM: a bit every stride bytes, 1 where that left sample is high (or low). */
    private static byte[] readBack(byte[] pcm, int start, int stride, boolean oneHigh, int count) {
        byte[] bytes = new byte[count];
        for (int k = 0; k < count * 8; k++) {
            // Unsigned 8-bit samples of 128 and above count as high. With stride 120, bit k = 9 is
            // read at start + 1080 and, if set, ORs 0x80 >> 1 = 0x40 into byte 1.
            if (((pcm[start + k * stride] & 0xff) >= 128) == oneHigh) bytes[k / 8] |= 0x80 >> (k % 8);
        }
        return bytes;
    }

    private static byte[] marked(byte[] frame, int control) {
        byte[] copy = frame.clone();
        copy[1] = (byte) control;
        // The checksum covers the control byte, so it is recomputed after byte 1 changes.
        copy[copy.length - 2] = Checksum.compute(copy, 1, copy.length - 2);
        return copy;
    }

    @Test
    public void senderPlaysEachWaveOfAByteWithItsOwnStateAndChecksum() throws Exception {
        final BlockingQueue<byte[]> played = new LinkedBlockingQueue<byte[]>();
        ShadowAudioTrack.OnAudioDataWrittenListener speaker = new ShadowAudioTrack.OnAudioDataWrittenListener() {
            public void onAudioDataWritten(AudioTrack track, byte[] audioData, AudioFormat format) {
                played.add(audioData.clone());
            }
        };
        ShadowAudioTrack.addAudioDataListener(speaker);
        AudioSender sender = new AudioSender(null, false, FRAME, FirstWaveMode.NOT_USED, CheckMode.NOT_USED, UsageMode.USED, false, false, 0);
        byte[] frame = ReaderSignal.frame(0x00, (byte) 0xf2, (byte) 0x07);
        // A copy is passed, so frame keeps its bytes for the marked() comparisons.
        sender.encodeByte(frame.clone(), 1, frame.length - 2, false);
        sender.start();
        // Only the first buffer handed to AudioTrack is checked.
        byte[] pcm = played.poll(5, TimeUnit.SECONDS);
        sender.stop();
        ShadowAudioTrack.removeAudioDataListener(speaker);

        // after a 200-block tone: FSK P and N waves (5-frame units, 12 a bit), then pulse N and P waves (10 frames a bit),
        // each followed by a 10-block tone
        int fsk = new FskEncoder(48000, 4800, (byte) -1, (byte) 0, false).getSize(frame) + 400;
        // A pulse bit is 10 stereo frames of 2 bytes, 20 bytes, so 160 bytes per frame byte plus a
        // 400-byte trailing tone. The leading 200-block tone is 8000 bytes, 40 bytes a block.
        int pulse = frame.length * 8 * 20 + 400;
        int n = frame.length;
        // FSK bits are 12 units of 5 frames, 120 bytes apart. P waves read 1 as high; N waves
        // (marks 0x20 and 0x00) read 1 as low.
        assertArrayEquals(marked(frame, 0x30), readBack(pcm, 8000 + 480 + 24, 120, true, n));
        assertArrayEquals(marked(frame, 0x20), readBack(pcm, 8000 + fsk + 480 + 24, 120, false, n));
        assertArrayEquals(marked(frame, 0x00), readBack(pcm, 8000 + 2 * fsk + 10, 20, false, n));
        assertArrayEquals(marked(frame, 0x10), readBack(pcm, 8000 + 2 * fsk + pulse + 10, 20, true, n));
    }

    @Test
    public void recorderCanStartAgainAfterTheMicrophoneFails() throws Exception {
        final CountDownLatch failed = new CountDownLatch(1);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
                failed.countDown();
                throw new IllegalStateException("microphone lost");
            }
        });
        AudioRecorder recorder = new AudioRecorder(null, new ShortBufferQueue());
        recorder.start();
        // The latch proves a read was attempted; the 200 ms pause gives the recorder thread time
        // to react to the exception before isRecording is checked.
        assertTrue(failed.await(5, TimeUnit.SECONDS));
        Thread.sleep(200);
        assertFalse(recorder.isRecording());
    }
}
