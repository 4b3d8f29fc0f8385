/*
 * Runs CardReaderWrapper against Robolectric's audio shadows and records every listener callback
 * as a short string in a queue that the tests read in order. One test plugs in a simulated
 * headset, starts the reader and checks that the scripted replies come out as a cancel, a swipe
 * end, a card number and data. Another checks that a stopped reader is idle. The last counts
 * plug-monitor threads across quick start and reset calls.
 */
package com.lantafen.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lantafen.reader.CardReaderWrapper.CardReaderListener;
import com.lantafen.reader.CardReaderWrapper.CardReaderStatus;
import com.lantafen.reader.CardReaderWrapper.DecodeError;
import com.newland.audio.ReaderSignal;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.LinkedList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The headset reader end to end: the phone's frames go out through AudioTrack, and a simulated reader
 * answers each one it hears with the next scripted frame, played into the microphone (AudioRecord).
 */
@RunWith(RobolectricTestRunner.class)
public class CardReaderWrapperTest {

    /** The reader's side of the jack: its replies, in real time, then silence. */
    static final class Reader implements ShadowAudioRecord.AudioRecordSource, ShadowAudioTrack.OnAudioDataWrittenListener {
        /**
         * Replies in the order they were added. Each audio buffer the phone writes takes the next
         * one, whatever the buffer contains, and once the script is empty further writes add
         * nothing.
         */
        final LinkedList<byte[]> script = new LinkedList<byte[]>();
        /**
         * Samples not yet read by the microphone, filled on the player's thread and drained on the
         * recorder's, always under this object's lock.
         */
        private final LinkedList<Short> mic = new LinkedList<Short>();

        @Override
        public synchronized void onAudioDataWritten(android.media.AudioTrack track, byte[] audioData, android.media.AudioFormat format) {
            byte[] reply = script.poll();
            if (reply != null) {
                // The reply becomes the same square wave AudioSender plays, 2400 Hz and 3400 Hz,
                // queued for the microphone.
                for (short s : ReaderSignal.square(reply, 2400, 3400)) mic.add(s);
            }
        }

        @Override
        public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
            try {
                // Sleeps as long as the samples last at 44100 Hz (4410 samples take 100 ms), so
                // the fake microphone delivers in real time instead of spinning. An interrupt ends
                // the read with 0 samples.
                Thread.sleep(size * 1000L / 44100);
            } catch (InterruptedException e) {
                return 0;
            }
            synchronized (this) {
                // With nothing queued it returns zeros, silence, and always fills the whole
                // request.
                for (int i = 0; i < size; i++) data[offset + i] = mic.isEmpty() ? 0 : mic.poll();
            }
            return size;
        }
    }

    private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
    private CardReaderWrapper reader;

    private final CardReaderListener listener = new CardReaderListener() {
        public void onStatusChanged(int status) { events.add("statusChanged " + status); }
        public void onDecodeError(DecodeError error) { events.add("decodeError"); }
        public void onTimeout() { events.add("timeout"); }
        public void onCardNumber(String cardNumber) { events.add("cardNumber " + cardNumber); }
        public void onCancelled() { events.add("cancelled"); }
        public void onError(int errorCode, String errMsg) { events.add("error " + errorCode); }
        public void onDataReceived(byte[] data, int length) { events.add("data " + hex(data)); }
        public void onSwipeStart() { events.add("swipeStart"); }
        public void onSwipeEnd() { events.add("swipeEnd"); }
        public void onReady() { events.add("ready"); }
    };

    private static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) sb.append(String.format("%02X", b));
        return sb.toString();
    }

    private String next() throws InterruptedException {
        // Gives null after 10 seconds without an event, so a missing event fails the assertion
        // instead of hanging the test.
        return events.poll(10, TimeUnit.SECONDS);
    }

    @After
    public void tearDown() {
        if (reader != null) reader.stop();
    }

    @Test
    public void plugHandshakeKsnAndDataExchange() throws Exception {
        Reader device = new Reader();
        device.script.add(ReaderSignal.frame(0x60, (byte) 0xf1, (byte) 0x07));        // heard the wake frame
        device.script.add(ReaderSignal.frame(0x60, (byte) 0x3a, (byte) 0x01,            // heard F2: key version + KSN
                (byte) 0x11, (byte) 0x22, (byte) 0x33, (byte) 0x44, (byte) 0x55,
                (byte) 0x66, (byte) 0x77, (byte) 0x88, (byte) 0x99, (byte) 0x00));
        device.script.add(ReaderSignal.frame(0x40, (byte) 0x11, (byte) 0x90, (byte) 0x00)); // heard the command
        // Source and listener are static on the shadows, so they reach whatever AudioRecord and
        // AudioTrack the wrapper creates.
        ShadowAudioRecord.setSource(device);
        ShadowAudioTrack.addAudioDataListener(device);

        Application context = RuntimeEnvironment.getApplication();
        reader = new CardReaderWrapper(context, listener);
        reader.reset();

        // State 1 with microphone 1 announces a headset with a microphone. The broadcast is
        // sticky, so a receiver registered later still gets it.
        Intent plug = new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1);
        context.sendStickyBroadcast(plug);
        // Drains the main looper so the plug intent is delivered before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancelled", next());
        assertTrue(reader.isHeadsetConnected());

        reader.start();
        assertEquals("swipeEnd", next());
        // The card number is, in hex, the ten bytes after 3a 01 in the second reply: 11 22 … 99 00
        // becomes 11223344556677889900.
        assertEquals("cardNumber 11223344556677889900", next());
        assertEquals(CardReaderStatus.STATUS_READY, reader.getStatus());

        assertTrue(reader.sendData(new byte[] { (byte) 0x80, 0x01 }));
        // Only 90 00, the last two bytes of the third reply, reach onDataReceived.
        assertEquals("data 9000", next());
        // The listener list is static and would otherwise hear the next test's audio.
        ShadowAudioTrack.removeAudioDataListener(device);
    }

    @Test
    public void stoppedReaderIsIdle() {
        reader = new CardReaderWrapper(RuntimeEnvironment.getApplication(), listener);
        reader.stop();
        assertEquals(CardReaderStatus.STATUS_IDLE, reader.getStatus());
    }

    /** Threads now in the plug monitor's loop. */
    private static int monitorLoops() {
        // The break counts each thread at most once, even if runLoop appears in its stack more
        // than once.
        int loops = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals("com.newland.swiper.PlugMonitor") && frame.getMethodName().equals("runLoop")) {
                    loops++;
                    break;
                }
            }
        }
        return loops;
    }

    @Test
    public void resetRightAfterStartEndsTheMonitorAndARestartRunsOne() throws Exception {
        reader = new CardReaderWrapper(RuntimeEnvironment.getApplication(), listener);
        reader.start(); // no headset: waits for the device
        // Reset comes immediately after start, before any plug; half a second later no monitor
        // loop may remain.
        reader.reset();
        Thread.sleep(500);
        assertEquals(0, monitorLoops());

        reader.start();
        Thread.sleep(100); // the monitor sleeps 200 ms a round
        // A reset and start within one monitor round must leave only the new loop running, not the
        // old one alongside it.
        reader.reset();
        reader.start();
        Thread.sleep(500);
        assertEquals(1, monitorLoops());
        reader.reset();
        Thread.sleep(500);
        assertEquals(0, monitorLoops());
    }
}
