package com.newland.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.newland.audio.channel.driver.model.DecodedData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reader frames turned into signal and read back by the decoders, through findSync as DecodeRunnable does. */
@RunWith(RobolectricTestRunner.class)
public class DecoderRoundTripTest {
    private static final byte[] FRAME = ReaderSignal.frame(0x40, (byte) 0x11, (byte) 0x01, (byte) 0x02, (byte) 0x03, (byte) 0xfe);

    private static DecodedData decode(short[] pcm, int expectedMode) {
        DecodeResult sync = DecoderBase.findSync(pcm, 0, pcm.length);
        assertEquals(0, sync.status);
        assertEquals(expectedMode, sync.mode);
        return DecoderBase.decodeByMode(sync.mode, pcm, pcm.length);
    }

    private static void assertFrame(DecodedData data) {
        assertEquals(0, data.getCode());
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
    public void biphaseDecodesWithSignalDecoder() {
        assertFrame(decode(ReaderSignal.biphase(FRAME, 6), 0));
        assertFrame(decode(ReaderSignal.biphase(FRAME, 16), 2));
    }

    @Test
    public void damagedFramesAreRefused() {
        byte[] badChecksum = FRAME.clone();
        badChecksum[badChecksum.length - 2] ^= 1;
        assertEquals(-3, decode(ReaderSignal.square(badChecksum, 2400, 3400), 1).getCode());
        byte[] noHeader = FRAME.clone();
        noHeader[0] = (byte) 0xa4;
        assertEquals(-4, decode(ReaderSignal.biphase(noHeader, 6), 0).getCode());
    }
}
