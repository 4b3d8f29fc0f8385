/*
 * Tests FrameConnection by running it over two pipes while the test thread plays the device. The
 * connection reads what the test writes to toHost and writes into the pipe the test reads as
 * fromHost. send runs the blocking sendRequest on a background thread, so the test can call
 * readFrame to take the request and reply to answer it. Each frame is STX 0x02, a two-byte BCD
 * content length, the content, ETX 0x03, and an XOR byte over the length, content and ETX.
 */
package com.newland.mtypex.frame;

import com.newland.me.update.UpdateRequest;
import com.newland.mtype.DeviceInvokeException;
import com.newland.mtype.ProcessTimeoutException;
import com.newland.mtypex.core.ChannelConfig;
import com.newland.mtypex.core.EntityResponse;
import com.newland.mtypex.core.Response;
import com.newland.mtypex.frame.listener.ResponseListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * FrameConnection over piped streams; the test thread plays the device byte by byte.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameConnectionTest {

    /** A FrameConnection over any pair of streams. */
    static class StreamConnection extends FrameConnection {
        private final InputStream in;
        private final OutputStream out;

        /**
         * startThreads runs last, so anything it starts sees in and out already assigned.
         */
        StreamConnection(InputStream in, OutputStream out) {
            super(new ChannelConfig());
            this.in = in;
            this.out = out;
            startThreads();
        }

        @Override
        protected int readBytes(byte[] b) throws IOException {
            return readBytesRange(b, 0, b.length);
        }

        @Override
        protected int readBytesRange(byte[] b, int off, int len) throws IOException {
            // readFully blocks until len bytes have arrived, or throws EOFException once the pipe
            // is closed, so a short count is never returned. DataInputStream has no buffer of its
            // own, so making a new one per call loses no bytes.
            new DataInputStream(in).readFully(b, off, len);
            return len;
        }

        @Override
        public void skipBytes(int count) throws IOException {
            // Capping the skip at available() keeps it from waiting on bytes the other side has
            // not written yet.
            in.skip(Math.min(count, in.available()));
        }

        @Override
        public void writeBytes(byte[] data) throws IOException {
            out.write(data);
            // The flush makes the bytes visible to the reading end of the pipe straight away.
            out.flush();
        }

        @Override
        protected void implClose() {
            // Closing both ends of the pipes makes blocked reads on either side end. The
            // IOException is dropped because teardown must go on.
            try {
                in.close();
                out.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * A single thread runs one sendRequest at a time and keeps the blocking call off the test
     * thread.
     */
    private final ExecutorService host = Executors.newSingleThreadExecutor();
    private DataInputStream fromHost;
    private OutputStream toHost;
    private StreamConnection conn;

    @Before
    public void setUp() throws IOException {
        // Each pipe holds 4096 bytes, and a writer blocks once a pipe is full until the other side
        // reads. The frames here are far smaller than that.
        PipedInputStream hostIn = new PipedInputStream(4096);
        PipedInputStream deviceIn = new PipedInputStream(4096);
        toHost = new PipedOutputStream(hostIn);
        fromHost = new DataInputStream(deviceIn);
        conn = new StreamConnection(hostIn, new PipedOutputStream(deviceIn));
    }

    @After
    public void tearDown() {
        conn.close();
        // shutdownNow interrupts a send that is still waiting.
        host.shutdownNow();
    }

    /**
     * The request is an UpdateRequest in state START with content {7, 8, 9} (offset 0, length 3).
     * The Future holds whatever sendRequest returned, which is null when the request expires.
     */
    private Future<Response> send(final long timeoutMs, final ResponseListener l) {
        return host.submit(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return conn.sendRequest(new UpdateRequest(UpdateRequest.RequestState.START,
                        new byte[]{7, 8, 9}, 0, 3), l, timeoutMs);
            }
        });
    }

    /** Reads one frame from the host, checks ETX and the XOR byte; returns CMD..BODY. */
    private byte[] readFrame() throws IOException {
        assertEquals(0x02, fromHost.readUnsignedByte());
        byte[] len = new byte[2];
        fromHost.readFully(len);
        // Each nibble is one decimal digit. For example, 0x00 0x14 gives 0 + 0 + 10 + 4 = 14.
        int n = (len[0] >> 4 & 0xf) * 1000 + (len[0] & 0xf) * 100 + (len[1] >> 4 & 0xf) * 10 + (len[1] & 0xf);
        byte[] content = new byte[n];
        fromHost.readFully(content);
        assertEquals(0x03, fromHost.readUnsignedByte());
        // The start byte is left out of the XOR.
        int lrc = len[0] ^ len[1] ^ 0x03;
        for (byte b : content) {
            lrc ^= b;
        }
        // Bytes are sign-extended when XORed into an int, so the mask brings the value back to 0
        // to 255 before it is compared with the unsigned read.
        assertEquals(lrc & 0xff, fromHost.readUnsignedByte());
        return content;
    }

    /** Answers a request frame as the device does: same command, serial + 1, code and data. */
    private void reply(byte[] request, String code, byte[] data) throws IOException {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        // The first three bytes (command and symbol) are echoed, and the serial comes back one
        // higher. write(int) keeps only the low byte, so a serial of 0xFF wraps to 0x00.
        content.write(request, 0, 3);
        content.write(request[3] + 1);
        content.write(code.getBytes("ISO-8859-1"));
        content.write(data);
        byte[] c = content.toByteArray();
        // Encodes the length as four BCD digits; the division is applied before the shift. For 29
        // content bytes (3 + 1 + 2 + 23) this gives {0x00, 0x29}. Lengths above 9999 do not fit.
        byte[] len = {(byte) (c.length / 1000 << 4 | c.length / 100 % 10), (byte) (c.length / 10 % 10 << 4 | c.length % 10)};
        int lrc = len[0] ^ len[1] ^ 0x03;
        for (byte b : c) {
            lrc ^= b;
        }
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0x02);
        frame.write(len);
        frame.write(c);
        frame.write(0x03);
        // Only the low 8 bits of the int are written.
        frame.write(lrc);
        toHost.write(frame.toByteArray());
        toHost.flush();
    }

    /**
     * Builds a 23-byte reply: the state, the code "00" as two ASCII bytes, then 20 bytes of 0x5A.
     * The test later checks that getHash has exactly 20 bytes.
     */
    private static byte[] updateReply(int state) {
        byte[] data = new byte[23];
        data[0] = (byte) state;
        data[1] = '0';
        data[2] = '0';
        Arrays.fill(data, 3, 23, (byte) 0x5A);
        return data;
    }

    @Test
    public void sendsFramedRequestAndGetsItsReplyAfterIntermediateOnes() throws Exception {
        final List<Object> intermediate = new ArrayList<Object>();
        Future<Response> result = send(5000, new ResponseListener() {
            @Override
            public void onIntermediateResponse(Object response) {
                intermediate.add(response);
            }
        });

        byte[] request = readFrame();
        // CMD 1D 09, symbol 2F, serial, then the fields: state (fixed, 1 byte) and content
        // (variable: 2-byte BCD length + data).
        assertArrayEquals(new byte[]{0x1D, 0x09, 0x2F}, Arrays.copyOf(request, 3));
        // Index 3 holds the serial, which is skipped. START goes out as 1, then the BCD length 00
        // 03 and the three data bytes.
        assertArrayEquals(new byte[]{1, 0x00, 0x03, 7, 8, 9}, Arrays.copyOfRange(request, 4, request.length));

        // A reply with code "08" goes to the listener as an intermediate response and leaves the
        // request open. The "00" reply then completes it with state 3.
        reply(request, "08", updateReply(2));
        reply(request, "00", updateReply(3));
        Response response = result.get(5, TimeUnit.SECONDS);

        assertTrue(response.isSuccess());
        UpdateRequest.UpdateResponse update = (UpdateRequest.UpdateResponse) ((EntityResponse) response).getEntity();
        assertEquals(3, update.getState());
        assertEquals("00", update.getCode());
        assertEquals(20, update.getHash().length);
        assertEquals(1, intermediate.size());
        assertEquals(2, ((UpdateRequest.UpdateResponse) ((EntityResponse) intermediate.get(0)).getEntity()).getState());
    }

    @Test
    public void deviceErrorCodesAndTimeoutBecomeTheirResults() throws Exception {
        // Code "12" must come back as a failed Response with a DeviceInvokeException cause. Code
        // "07" must come back with a ProcessTimeoutException cause.
        Future<Response> result = send(5000, null);
        reply(readFrame(), "12", new byte[0]);
        Response failed = result.get(5, TimeUnit.SECONDS);
        assertFalse(failed.isSuccess());
        assertTrue(failed.getCause() instanceof DeviceInvokeException);

        result = send(5000, null);
        reply(readFrame(), "07", new byte[0]);
        assertTrue(result.get(5, TimeUnit.SECONDS).getCause() instanceof ProcessTimeoutException);

        // No answer: the request expires after its own timeout with no result.
        result = send(300, null);
        readFrame();
        // The Future returns null after the 300 ms request timeout, well inside the 5 s wait. The
        // connection must stay open so it can be used again.
        assertNull(result.get(5, TimeUnit.SECONDS));
        assertFalse(conn.isClosed());
    }
}
