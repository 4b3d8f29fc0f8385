/*
 * Sends framed requests to a device and matches the replies to the callers waiting for them, over
 * a byte channel that subclasses supply through readBytes, readBytesRange, skipBytes, writeBytes
 * and implClose. sendRequest registers a PendingRequest under a serial id, writes STX, the
 * LEN..ETX payload and an XOR check byte, then blocks in awaitResult. The OutputReader thread
 * parses incoming frames field by field and checks ETX and the check byte. It then passes event
 * frames to onDeviceEvent and reply frames to dispatchResponse, which wakes the matching
 * PendingRequest. The TimeoutChecker thread expires overdue entries in the shared pendingRequests
 * map; startThreads must run for either thread to work, and shutdown wakes the remaining waiters.
 */
package com.newland.mtypex.frame;

import com.newland.mtype.DeviceException;
import com.newland.mtype.DeviceInvokeException;
import com.newland.mtype.DeviceOutofLineException;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ProcessTimeoutException;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.util.Dump;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtype.util.SimIdGenerator;
import com.newland.mtypex.core.ChannelConfig;
import com.newland.mtypex.core.Request;
import com.newland.mtypex.core.Response;
import com.newland.mtypex.core.ResponseState;
import com.newland.mtypex.core.request.RequestInfo;
import com.newland.mtypex.frame.listener.ResponseListener;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * {@link BaseConnection} supporting the frame protocol.
 * this class wraps the frame protocol pack and split operations.
 * The frame package format e.g:
 * <p/>
 * <pre>
 *  ------------------------------------------------------------------------------------------------------
 * | STX | Len (bcd 2byte) | CMDCode(2byte) | Symbol(1byte) | Serial(1byte) | Body(n byte) | ETX | LRC |
 *  ------------------------------------------------------------------------------------------------------
 *
 *  [STX] 组成
 *  +-------+---------+
 *  | 帧头   |   0x02  |
 *  +-------+---------+
 *  [LEN] 组成
 *  CMDCode、Symbol、Serial及数据域的总长度，不包括LEN域本身
 * +---------+---------------------------------+
 * | 域名    |  含义                           |
 * +-------+-----------------------------------+
 * | LEN   |数据包的长度 bcd编码 4位(2字节),高位在前 |
 * +-------+-----------------------------------+
 * [CMDCODE] 组成指令标识码， 指令码采用 ASCII 码字符自身的 BCD 编码
 * [SYMBOL] 组成
 * 请求及响应数据包的SYMBOL：2FH，字符“/”（ASCII 为2F）
 * 设备主动上送数据包的SYMBOL：3FH，字符“？”（ASCII 为3F）
 *
 * [SERIAL] 组成
 * +------+--------------------------------------------+
 * | 域名 |  含义                                      |
 * +------+--------------------------------------------+
 * |SERIAL|0x00序列号，由主机生成，循环使用，响应中填写 |
 * +------+--------------------------------------------+
 *
 * [DATA] 组成
 * 数据域放在Serial之后，前2个字节代表返回码（ASCII 数字），之后为由各指令定义的数据区 DATA。
 *
 * 返回码
 * +-------+------------------------------------------+
 * |00     |成功，DATA为响应数据                        |
 * |07     |设备处理超时                               |
 * |08     |中间响应，交给监听器，请求继续等待            |
 * |其他    |设备调用失败                               |
 * +-------+------------------------------------------+
 *
 * [ETX] 组成
 * 为终止域，为信息负载的标记，16进制值为03
 *[LRC] 组成
 *  LRC域是对Len、CMDCode、Symbol、Serial、数据域、ETX 进行逐字节异或
 *  (STX 除外)，比较结果放在LRC域中，LRC是始终放在包的最后一个字节。
 *
 *
 * </pre>
 */
public abstract class FrameConnection extends BaseConnection {

    /**
     * 最大响应包长度
     */
    protected final static int MAX_RESPONSE_LEN = 3 * 1024;

    /**
     * Byte widths of the fixed frame fields; packPayload puts LEN at offset 0, CMD at 2, SYMBOL at
     * 4, SERIAL at 5 and the body from 6.
     */
    private final static int SERIAL_SIZE = 1;
    private final static int SYMBOL_SIZE = 1;
    private final static int LEN_SIZE = 2;
    private final static int CMD_SIZE = 2;
    private final static int STATUS_SIZE = 1;
    private final static int CHECK_SIZE = 2;
    /**
     * Smallest accepted LEN value: CMD, SYMBOL and SERIAL take 4, so 6 guarantees a body of at
     * least 2 bytes, which onResponse needs for the return code.
     */
    private final static int MIN_RESPONSE_LEN = 6;
    /**
     * Default per-request timeout when the caller passes zero or less, and also the single wait
     * limit used by awaitResult.
     */
    private static final long REQUEST_TIMEOUT_MS = 120000;//2分钟为超时时间

    /**
     * Shared by all connections and passed to the serial id generator on each getId call.
     */
    private static final Object SERIAL_LOCK = new Object();
    private final static DeviceLogger LOG = DeviceLoggerFactory.getLogger(FrameConnection.class);

    /**
     * Each marker is one byte, so the STX search in OutputReader advances one byte at a time.
     */
    private static final byte[] STX = new byte[]{0X02};// STX
    private static final byte[] REQUEST_SYMBOL = new byte[]{0X2F};// SYMBOL request
    private static final byte[] EVENT_SYMBOL = new byte[]{0X3F};// SYMBOL depict a event!
    private static final byte[] ETX = new byte[]{0X03};// ETX
    private static final int STX_LEN = STX.length;
    private static final int ETX_LEN = ETX.length;

    /**
     * Maps serial id to in-flight request: sendRequest adds entries, the reader and the timeout
     * checker look up and remove them. Iteration and the get-then-remove in dispatchResponse lock
     * the map itself, as synchronizedMap requires for iteration.
     */
    private Map<Integer, PendingRequest> pendingRequests = Collections
            .synchronizedMap(new HashMap<Integer, PendingRequest>());
    /**
     * Source of serial ids; each id is the map key and, cut to its low byte, the SERIAL field of
     * the outgoing frame.
     */
    private SimIdGenerator serialIdGenerator = new SimIdGenerator(0xFE);

    /**
     * Set once by shutdown; isClosed reads it, and both worker threads stop looping once it is
     * true.
     */
    private Boolean closed = false;
    private final OutputReader reader;
    private final TimeoutChecker timeoutChecker;

    /**
     * Creates the reader and timeout threads but does not start them; startThreads does that.
     */
    public FrameConnection(ChannelConfig config) {
        super(config);
        this.reader = new OutputReader();
        this.timeoutChecker = new TimeoutChecker();
    }

    /**
     * Does its work at most once: the first caller flips closed and proceeds, later callers fall
     * through. notifyConn is true only when the reader thread itself calls in; it is then neither
     * interrupted nor joined, since joining the current thread would only sit out the 300 ms.
     */
    private void shutdown(boolean notifyConn) {
        //是否是接收到中断？
        boolean recvInterrupt = notifyConn;
        boolean shouldClose = false;
        if (LOG.isDebugEnabled()) {
            LOG.debug("receiving conn close signal!");
        }
        synchronized (closed) {
            if (!closed) {
                shouldClose = true;
                closed = true;
            }
        }

        if (shouldClose) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("start to close connection!");
            }
            if (!reader.isInterrupted()) {//如果reader自己退出了,并没有interrupted
                // interrupt the reader so that its thread terminates
                if (!recvInterrupt) {
                    // Interrupting the reader ends its blocked reads that honour interruption; the
                    // join gives it up to 300 ms to leave its loop before the channel is closed.
                    reader.interrupt();
                    try {
                        reader.join(300);
                    } catch (InterruptedException e) {
                    }
                }
            }
            try {
                /*
                 * 将所有正在等待响应的请求通知为already disconnect
				 */
                Map<Integer, PendingRequest> toNotify;
                // The map is detached under its own lock, then each remaining waiter gets
                // onResponse(null), which wakes it with whatever result it holds, null if no reply
                // came.
                synchronized (pendingRequests) {
                    toNotify = pendingRequests;
                    if (pendingRequests != null) {
                        pendingRequests = null;
                    }
                }

                synchronized (toNotify) {
                    if (toNotify != null) {
                        for (Integer integer : toNotify.keySet()) {
                            PendingRequest req = toNotify.get(integer);
                            if (req != null) {
                                req.onResponse(null);//notify null
                            }
                        }
                    }
                }
                toNotify.clear();

                // Stops the timeout checker: its sleep ends with InterruptedException and it
                // breaks out of its loop.
                timeoutChecker.interrupt();
            } catch (Exception ex) {
                LOG.warn("close connection meet error!", ex);
            } finally {
                try {
                    // Runs in finally so the subclass releases its channel even if notifying the
                    // waiters fails.
                    implClose();
                } catch (Exception ex) {
                    LOG.warn("close implClose meet error!", ex);
                }
            }
        }
    }

    /**
     * make payload (LEN...ETX)
     */
    private byte[] packPayload(byte[] serialNo, byte[] cmdCode, byte[] body, byte[] symbol) {
        // Builds LEN through ETX for both directions: outgoing frames in buildFrame and the
        // reader's rebuild of a received frame for the check byte. The result is body.length + 7
        // bytes.
        if (serialNo == null) {
            throw new IllegalArgumentException("serial should not be null!");
        }
        if (cmdCode == null) {
            throw new IllegalArgumentException("cmdcode should not be null!");
        }

        if (body == null) {
            throw new IllegalArgumentException("body should not be null!");
        }

        byte[] payload = new byte[SYMBOL_SIZE + SERIAL_SIZE + body.length + CMD_SIZE + LEN_SIZE + ETX_LEN];
        if (LOG.isDebugEnabled()) {
            LOG.debug("start make request payload...");
        }
        //Len
        byte[] len = ISOUtils.intToBCD(body.length + 2 + SERIAL_SIZE + SYMBOL_SIZE, 4, true);
        // LEN counts CMD, SYMBOL, SERIAL and body (body.length + 4), written as four BCD digits in
        // two bytes, high digits first; a 10-byte body gives LEN 14, bytes 0x00 0x14.
        System.arraycopy(len, 0, payload, 0, LEN_SIZE);
        if (LOG.isDebugEnabled()) {
            LOG.debug("pack up len[" + Dump.getHexDump(len) + "]");
        }
        //Cmdcode
        if (LOG.isDebugEnabled()) {
            LOG.debug("pack up cmd[" + Dump.getHexDump(cmdCode) + "]");
        }
        System.arraycopy(cmdCode, 0, payload, LEN_SIZE, CMD_SIZE);

        //Symbol
        if (LOG.isDebugEnabled()) {
            LOG.debug("pack up signedSymbol[" + Dump.getHexDump(symbol) + "]");
        }
        // Callers pass either REQUEST_SYMBOL or the symbol byte just read from the wire.
        System.arraycopy(symbol, 0, payload, LEN_SIZE + CMD_SIZE, SYMBOL_SIZE);

        //Serial
        if (LOG.isDebugEnabled()) {
            LOG.debug("pack up serial[" + Dump.getHexDump(serialNo) + "]");
        }
        System.arraycopy(serialNo, 0, payload, LEN_SIZE + CMD_SIZE + SYMBOL_SIZE, SERIAL_SIZE);

        //Body
        if (LOG.isDebugEnabled()) {
            LOG.debug("pack up body[" + Dump.getHexDump(body) + "]");
        }
        // The body starts at offset 6, and ETX follows directly at 6 + body.length.
        System.arraycopy(body, 0, payload, LEN_SIZE + CMD_SIZE + SERIAL_SIZE + SYMBOL_SIZE, body.length);
        // 封装body进报文

        //ETX
        int off = LEN_SIZE + CMD_SIZE + SERIAL_SIZE + SYMBOL_SIZE + body.length;
        if (LOG.isDebugEnabled()) {
            LOG.debug("pack up ETX[" + Dump.getHexDump(ETX) + "]");
        }
        System.arraycopy(ETX, 0, payload, off, ETX_LEN);
        if (LOG.isDebugEnabled()) {
            LOG.debug("make payload finish...[" + Dump.getHexDump(payload) + "],"
                    + "total len:" + payload.length);
        }
        return payload;
    }

    /**
     * 校验payload(LEN到ETX)的校验码是否与lrc相同.
     *
     * @throws DeviceException 如果lrc校验失败
     */
    private void checkLrc(byte[] payload, byte[] lrc) throws DeviceException {
        //check
        byte[] calcLRC = calcLrc(payload);
        // A mismatch throws DeviceException, which the reader answers by skipping bytes instead of
        // dispatching the frame.
        if (!Arrays.equals(calcLRC, lrc)) {
            throw new DeviceException(-100, "lrc not match!expected:"
                    + Dump.getHexDump(lrc) + ",but is " + Dump.getHexDump(calcLRC));
        }
    }

    /**
     * XORs every byte of data, from LEN through ETX; STX is never passed in. Example: bytes 0x00,
     * 0x05, 0x03 give 0x00^0x05^0x03 = 0x06. The do-while reads data[1] before its test, so data
     * needs at least two bytes; payloads from packPayload always have at least seven.
     */
    private byte[] calcLrc(byte[] data) {
        //异或payload中每个字节的bit位
        byte lrc = data[0];
        int idx = 0;
        do {
            idx++;
            //最后一字节为ETX，需包含ETX
            lrc ^= data[idx];
        } while (idx < (data.length - 1));
        return new byte[]{lrc};
    }

    /**
     * 读取字节数组.
     */
    protected abstract int readBytes(byte[] b) throws ReadTimeoutException,
            IOException, InterruptedException;

    /**
     * 读取字节数组
     */
    protected abstract int readBytesRange(byte[] b, int off, int len)
            throws ReadTimeoutException, IOException, InterruptedException;

    /**
     * 阻塞式发送,会阻塞到超时或者响应返回.
     */
    @Override
    public Response sendRequest(final Request request, long timeout) throws IOException,
            InterruptedException {
        // Same as the three-argument form with no listener, so 08 intermediate replies are
        // reported to no one.
        return sendRequest(request, null, timeout);
    }

    @Override
    public Response sendRequest(Request request, ResponseListener l, long timeout)
            throws IOException, InterruptedException {
        final RequestInfo requestInfo = getRequestInfo(request);

        PendingRequest pendingRequest = new PendingRequest(request, l, timeout);
        // Registered before writing so that a reply arriving at once is found by dispatchResponse;
        // the request's start time is taken at construction, so build and write time count against
        // its timeout.
        pendingRequests.put(pendingRequest.serialId, pendingRequest);

        byte[] finalFrameBytes = null;
        try {
            finalFrameBytes = pendingRequest.buildFrame();
        } catch (Exception ex) {
            // A build failure returns without writing anything; the map entry stays until the
            // timeout checker expires it.
            return new FailedResult(ex);
        }
        if (LOG.isDebugEnabled()) {
            StringBuilder builder = new StringBuilder("send request[");
            builder.append(Dump.getHexDump(requestInfo.getCmdCode())).append("], ")
                    .append("full package:").append(Dump.getHexDump(finalFrameBytes));
            LOG.debug(builder.toString());
        }

        // Writes are serialized on the connection so that frames from concurrent callers are not
        // interleaved on the channel.
        synchronized (this) {
            writeBytes(finalFrameBytes);
        }
        // Returns the parsed Response, a FailedResult, or null when the request expired or the
        // connection shut down before a reply.
        return pendingRequest.awaitResult();// 阻塞读
    }

    public void dispatchResponse(byte[] serial, byte[] body) {
        // The lookup key is the received serial byte, read unsigned, minus one, so serial 0x05
        // selects entry 4 and 0x00 selects -1.
        int nSerial = ((int) serial[0] & 0xff) - 1;
        PendingRequest pendingRequest;
        // Holding the map lock across onResponse serializes this with the timeout checker, so a
        // reply and an expiry for the same request cannot interleave; done makes only the first of
        // them count.
        synchronized (pendingRequests) {
            pendingRequest = pendingRequests.get(nSerial);
            //init,dispatch response
            if (pendingRequest != null) {
                if (LOG.isDebugEnabled()) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("notify request:").append(nSerial).append("").append(",")
                            .append("data[").append(Dump.getHexDump(body)).append("]");
                    LOG.debug(builder.toString());
                }
                boolean abandone = pendingRequest.onResponse(body);
                // onResponse returns false only for an 08 intermediate reply, which keeps the
                // entry so later replies with the same serial still reach it.
                if (abandone) {// 如果不需要监听，那么就抛弃该请求分发记录
                    pendingRequests.remove(nSerial);
                }
            } else {
                // Replies whose request has already expired, finished or was never sent are logged
                // and dropped.
                if (LOG.isDebugEnabled()) {
                    LOG.debug("dataFramePackage not found!by serial:" + nSerial);
                }
            }
        }
    }

    /**
     * skip 跳过N个字节！
     */
    public abstract void skipBytes(int count) throws IOException,
            InterruptedException;

    /**
     * write bytes
     */
    public abstract void writeBytes(byte[] data) throws IOException;

    @Override
    public void close() {
        if (LOG.isDebugEnabled()) {
            LOG.debug("someone try to close connection!");
        }
        // Called from outside the reader, so shutdown interrupts the reader and joins it.
        shutdown(false);
    }

    /**
     * 具体实现类关闭资源类
     */
    protected abstract void implClose();

    @Override
    public boolean isClosed() {
        return closed;
    }

    /**
     * Neither thread runs until this is called, so no reply is read and no per-request timeout
     * fires before then. Thread.start throws on a thread that was already started, so this works
     * once per connection.
     */
    protected void startThreads() {
        reader.start();
        timeoutChecker.start();
    }

    /**
     * 读取输出线程
     */
    private class OutputReader extends Thread {
        public OutputReader() {
        }

        @Override
        public void run() {
            try {
                while (!isInterrupted() && !isClosed()) {
                    try {
                        try {
                            // first find STX
                            try {
                                // Scans for STX: reads one byte and, while it is not 0x02, shifts
                                // the window left and reads the next byte into its end. A read
                                // timeout here just restarts the loop, which is how an idle line
                                // is polled.
                                byte[] stx_off = new byte[STX.length];
                                readBytes(stx_off);
                                while (!Arrays.equals(stx_off, STX)) {
                                    byte[] b = new byte[STX.length];
                                    System.arraycopy(stx_off, 1, b, 0, STX.length - 1);//shift a byte
                                    readBytesRange(b, STX.length - 1, 1);
                                    stx_off = b;
                                    if (LOG.isDebugEnabled()) {
                                        LOG.debug("read \"stx\" :"
                                                + Dump.getHexDump(b));
                                    }
                                }
                            } catch (ReadTimeoutException e) {
                                continue;
                            }

                            // Len
                            byte[] len = new byte[LEN_SIZE];
                            readBytes(len);
                            if (LOG.isDebugEnabled()) {
                                LOG.debug("get response len[" + Dump.getHexDump(len) + "]");
                            }
                            // size is LEN decoded from four BCD digits, so bytes 0x00 0x14 give
                            // 14. bodyLen is size minus 4, so 14 leaves a 10-byte body that
                            // includes the 2-byte return code.
                            int size = ISOUtils.bcdToInt(len, 0, 4, true);
                            if (LOG.isDebugEnabled()) {
                                LOG.debug("get response len[" + Dump.getHexDump(len)
                                        + "]:" + size);
                            }
                            int bodyLen = size - CMD_SIZE - SYMBOL_SIZE - SERIAL_SIZE;
                            // LEN values outside 6..3072 reject the frame; the DeviceException
                            // leads to the skip below instead of a read of that length.
                            if (size > MAX_RESPONSE_LEN || size < MIN_RESPONSE_LEN) {
                                throw new DeviceException(-100,
                                        "response len should between ["
                                                + MIN_RESPONSE_LEN + "," + MAX_RESPONSE_LEN
                                                + "],but receive " + size);
                            }
                            if (LOG.isDebugEnabled()) {
                                LOG.debug("got a response...");
                            }

                            // CmdCode
                            byte[] cmd = new byte[CMD_SIZE];
                            readBytes(cmd);
                            if (LOG.isDebugEnabled()) {
                                LOG.debug("reached cmd["
                                        + Dump.getHexDump(cmd) + "]...");
                            }

                            // Symbol
                            byte[] signedSymbol = new byte[SYMBOL_SIZE];
                            readBytes(signedSymbol);
                            // Both event frames (0x3F) and reply frames (0x2F) are accepted; any
                            // other symbol rejects the frame.
                            if (Arrays.equals(signedSymbol, EVENT_SYMBOL)) {// event package
                                if (LOG.isDebugEnabled()) {
                                    LOG.debug("meet device message,do notify!");
                                }
                            } else {// other
                                if (!Arrays.equals(signedSymbol, REQUEST_SYMBOL)) {
                                    throw new DeviceException(-100, "signedSymbol not match,expected:"
                                            + Dump.getHexDump(REQUEST_SYMBOL)
                                            + ",but is " + Dump.getHexDump(signedSymbol));
                                }
                            }
                            // Serial
                            byte[] serial = new byte[SERIAL_SIZE];
                            readBytes(serial);
                            if (LOG.isDebugEnabled()) {
                                LOG.debug("and serial[" + Dump.getHexDump(serial) + "]");
                            }

                            // Body
                            byte[] body = new byte[bodyLen];
                            readBytes(body);
                            if (LOG.isDebugEnabled()) {
                                LOG.debug("and body["
                                        + Dump.getHexDump(body) + "]");
                            }

                            //ETX
                            byte[] etx_off = new byte[ETX.length];
                            readBytes(etx_off);
                            if (!Arrays.equals(ETX, etx_off)) {
                                throw new DeviceException(-100,
                                        "etx not match!expected[" + Dump.getHexDump(ETX) + "]," +
                                                "but is [" + Dump.getHexDump(etx_off) + "]");
                            }
                            // lrc check
                            final byte[] payload = packPayload(serial, cmd, body, signedSymbol);

                            byte[] lrc = new byte[1];
                            readBytes(lrc);//read lrc
                            if (LOG.isDebugEnabled()) {
                                LOG.debug("and lrc[" + Dump.getHexDump(lrc) + "]");
                            }
                            // The payload is rebuilt from the parsed fields, not kept from the
                            // wire. packPayload recomputes LEN as bodyLen + 4, which equals the
                            // received value, so the XOR covers the same bytes the device sent.
                            checkLrc(payload, lrc);
                            // Only frames that pass both the ETX and the LRC checks reach either
                            // handler.
                            if (Arrays.equals(signedSymbol, EVENT_SYMBOL)) {// event handle
                                onDeviceEvent(body);
                            } else {// normal request-response
                                dispatchResponse(serial, body);
                            }
                        } catch (ReadTimeoutException e) {
                            // ReadTimeoutException extends DeviceException, so this catch must
                            // stay above the DeviceException one. A timeout in mid-frame drops the
                            // partial frame without skipping, and the next pass searches for STX
                            // again.
                            if (LOG.isDebugEnabled()) {
                                LOG.debug("meeting read timeout,may be corrupted data!", e);
                            }
                            continue;// 读取超时表现出两种现象.1:单纯的超时. 2:返回了错误的数据.
                        } catch (DeviceException e) {
                            if (LOG.isDebugEnabled()) {
                                LOG.error("read meet unknown failed!", e);
                            }
                            // After a malformed frame, up to MAX_RESPONSE_LEN bytes are discarded
                            // to get past it before the STX search resumes; any failure while
                            // skipping is ignored.
                            try {
                                //读取失败,则跳过一个最大包长度的字节数
                                skipBytes(MAX_RESPONSE_LEN);
                            } catch (Exception ex) {
                            }
                        }
                    } catch (InterruptedException e) {
                        // Interruption from close, device disconnection or any other exception
                        // ends the reader, and the finally block then shuts the connection down.
                        LOG.warn("output reader meet interrupt event!", e);
                        break;
                    } catch (DeviceOutofLineException e) {
                        LOG.warn("output reader meet device disconnected event!", e);
                        break;
                    } catch (Exception e) {
                        LOG.error("output reader meet fatal exception! connection should be closed!", e);
                        break;
                    }
                }
            } finally {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("OutputReader finished:close["
                            + isClosed() + "],interrupt:[" + isInterrupted() + "]");
                }
                // true tells shutdown that the reader is the caller, so it does not interrupt or
                // join itself.
                shutdown(true);
            }
        }

    }

    /**
     * 响应的请求类.
     */
    private class PendingRequest {

        /**
         * Written by onResponse and read by awaitResult, both under lock; it stays null when the
         * request ends by timeout or shutdown.
         */
        private Response result;
        /**
         * Set once the waiter has been notified; later onResponse calls change nothing, and
         * awaitResult skips the wait if it is already true.
         */
        private volatile boolean done = false;
        private final Object lock = new Object();
        /**
         * Taken at construction; TimeoutChecker measures expiry from this time.
         */
        private Long startTime = System.currentTimeMillis();
        private ResponseListener listener;
        private int serialId;
        private Request request;
        private Long timeoutMs;

        private PendingRequest(Request request, ResponseListener l, Long timeoutMs) {
            this.listener = l;
            // The generator's id is both the map key and, masked to one byte in buildFrame, the
            // frame serial.
            this.serialId = serialIdGenerator.getId(SERIAL_LOCK, 2);
            this.request = request;
            // A timeout of zero or less falls back to two minutes, so sendRequest(r, 0) is allowed
            // up to 120000 ms.
            if (timeoutMs > 0) {
                this.timeoutMs = timeoutMs;
            } else {
                this.timeoutMs = REQUEST_TIMEOUT_MS;
            }
        }

        /**
         * @param responseData
         * @return false if notify listener! otherwise notify object!
         */
        public boolean onResponse(byte[] responseData) {
            // Null data means no reply (timeout or shutdown): the call skips parsing, notifies the
            // waiter and marks the request done, leaving result as it was.
            boolean notifyObj = true;
            boolean error = false;
            synchronized (lock) {
                if (!done) {
                    if (responseData != null) {
                        byte[] code = new byte[2];
                        // The first two body bytes are the ASCII return code and the rest is the
                        // reply data; the reader's minimum LEN of 6 ensures the body has at least
                        // these two bytes.
                        byte[] finalBody = new byte[responseData.length - code.length];
                        System.arraycopy(responseData, 0, code, 0, 2);
                        System.arraycopy(responseData, 2, finalBody, 0, finalBody.length);
                        int codeInt;
                        try {
                            String codeStr = new String(code, "iso8859-1");
                            // The code is parsed as a decimal number: "00" gives 0, "07" gives 7
                            // and "08" gives 8. A non-digit code throws NumberFormatException,
                            // which the outer catch handles as a parse error.
                            codeInt = Integer.valueOf(codeStr);
                            if (LOG.isDebugEnabled()) {
                                LOG.debug("receive resp nativeCode:" + codeInt);
                            }
                            switch (codeInt) {
                                case 0://success
                                    if (LOG.isDebugEnabled()) {
                                        LOG.debug("start unpack response,"
                                                + "content[" + Dump.getHexDump(finalBody) + "]");
                                    }
                                    result = parseResponse(
                                            this.request,
                                            finalBody);
                                    break;
                                case 7://timeout
                                    ProcessTimeoutException timeoutException = new ProcessTimeoutException(
                                            "device invoke timeout!" + codeInt);
                                    result = new FailedResult(timeoutException);
                                    break;
                                case 8://intermediate response, the request keeps waiting
                                    // An intermediate reply leaves the waiter asleep and the
                                    // request in the map; the listener, if there is one, gets the
                                    // parsed intermediate data.
                                    notifyObj = false;
                                    if (listener != null) {
                                        try {
                                            listener.onIntermediateResponse(parseIntermediateResponse(
                                                    this.request, finalBody));
                                        } catch (Exception ex) {
                                            DeviceRTException ee = new DeviceRTException(
                                                    -105,
                                                    "serialize response failed!["
                                                            + Dump.getHexDump(responseData) + "]", ex);
                                            result = new FailedResult(ee);
                                        }
                                    }
                                    break;
                                default:
                                    // The two-character code string itself is passed to the
                                    // exception, so a reply starting with "12" carries "12".
                                    DeviceInvokeException e = new DeviceInvokeException(
                                            codeStr, "device invoke failed!"
                                            + codeInt);
                                    result = new FailedResult(e);
                                    break;
                            }
                        } catch (Exception ex) {//serialize failed!
                            // If parsing the code or the reply fails, the request ends with a
                            // FailedResult, and error forces a true return so the caller drops the
                            // entry.
                            error = true;//encounter error
                            DeviceRTException ee = new DeviceRTException(
                                    -105,
                                    "serialize response failed!["
                                            + Dump.getHexDump(responseData) + "]", ex);
                            result = new FailedResult(ee);
                        }
                    }
                    if (notifyObj) {//除中间响应外,都要释放锁
                        if (LOG.isDebugEnabled()) {
                            StringBuilder builder = new StringBuilder();
                            builder.append("notify thread:").append(lock)
                                    .append(",serialId:").append(serialId);
                            LOG.debug(builder.toString());
                        }
                        // The notify and the setting of done happen in the same lock block, so a
                        // caller that has not yet entered awaitResult sees done and does not wait.
                        lock.notify();
                        done = true;
                    }
                }
                // True when the request is finished, which tells dispatchResponse to remove it;
                // false only for an intermediate reply.
                return error || notifyObj;
            }
        }

        public byte[] buildFrame() {
            RequestInfo requestInfo = getRequestInfo(this.request);
            // Frame layout: STX, then packPayload's LEN..ETX, then its XOR byte; the serial byte
            // is the low 8 bits of the id.
            byte[] frameBytes = packPayload(new byte[]{(byte) (serialId & 0xff)},//signed to unsigned
                    requestInfo.getCmdCode(),
                    packRequestBody(request),
                    REQUEST_SYMBOL);
            byte[] lrc = calcLrc(frameBytes);
            // Total length is 1 + (body + 7) + 1, so a 10-byte request body gives a 19-byte frame.
            byte[] finalBytes = new byte[STX_LEN + frameBytes.length + lrc.length];
            int movedOff = 0;
            if (LOG.isDebugEnabled()) {
                LOG.debug("start pack up request...");
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("pack up stx[" + Dump.getHexDump(STX) + "]");
            }
            System.arraycopy(STX, 0, finalBytes, movedOff, STX.length);
            movedOff += STX.length;

            if (LOG.isDebugEnabled()) {
                LOG.debug("pack up payload[" + Dump.getHexDump(frameBytes) + "]");
            }
            System.arraycopy(frameBytes, 0, finalBytes, movedOff, frameBytes.length);
            movedOff += frameBytes.length;

            if (LOG.isDebugEnabled()) {
                LOG.debug("pack up lrc[" + Dump.getHexDump(lrc) + "]");
            }
            System.arraycopy(lrc, 0, finalBytes, movedOff, lrc.length);
            movedOff += lrc.length;

            if (LOG.isDebugEnabled()) {
                LOG.debug("end pack up request...[" + Dump.getHexDump(finalBytes) + "]");
            }
            return finalBytes;
        }

        public Response awaitResult() throws InterruptedException {
            synchronized (lock) {
                if (LOG.isDebugEnabled()) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("start waiting!!thread:").append(lock)
                            .append(",serialId:").append(serialId);
                    LOG.debug(builder.toString());
                }
                // the response may already have arrived before waiting started
                if (!done) {
                    // Waits once, for up to two minutes, whatever timeoutMs is; a shorter
                    // per-request timeout wakes it earlier through TimeoutChecker calling
                    // onResponse(null). If the wait ends without a reply, result is null.
                    lock.wait(REQUEST_TIMEOUT_MS);
                }
                if (LOG.isDebugEnabled()) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("notify finished!thread:").append(lock)
                            .append(",serialId:").append(serialId).append(" finished!");
                    LOG.debug(builder.toString());
                }
                return result;
            }
        }

    }

    /**
     * Polls the pending map every 120 ms and expires requests that are older than their own
     * timeoutMs.
     */
    private class TimeoutChecker extends Thread {
        public TimeoutChecker() {
        }

        @Override
        public void run() {
            Long currentMs = 0L;
            while (!isInterrupted() && !isClosed()) {
                if (pendingRequests == null) {
                    continue;
                }
                try {
                    currentMs = System.currentTimeMillis();
                    // Iterating a synchronizedMap needs the map's own lock; holding it also
                    // serializes expiry with dispatchResponse.
                    synchronized (pendingRequests) {
                        Iterator<Map.Entry<Integer, PendingRequest>> iterator = pendingRequests
                                .entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<Integer, PendingRequest> next = iterator.next();
                            PendingRequest pendingRequests = next.getValue();
                            if (pendingRequests == null) {
                                iterator.remove();
                                continue;
                            }
                            long off = currentMs - pendingRequests.timeoutMs;
                            // A request expires when startTime is before now minus timeoutMs: one
                            // started at 1000 with a 5000 ms timeout gives a bound of 1001 at now
                            // 6001 and expires, but at 6000 it does not.
                            if (pendingRequests.startTime < off) {
                                if (LOG.isDebugEnabled()) {
                                    StringBuilder builder = new StringBuilder();
                                    builder.append("notify a timeout cmd!0x")
                                            .append(Integer.toString(pendingRequests.serialId, 16))
                                            .append(",[").append(pendingRequests.timeoutMs)
                                            .append(",").append(currentMs)
                                            .append(",").append(pendingRequests.startTime).append("];");
                                    LOG.debug(builder.toString());
                                }
                                // onResponse(null) wakes the waiter with a null result (or does
                                // nothing if the request is already done). The entry is then
                                // removed through the iterator, the only way to change the map
                                // during iteration.
                                pendingRequests.onResponse(null);
                                iterator.remove();
                            }
                        }
                    }
                } catch (Exception e) {// ignore
                    LOG.warn("data frame timeout check meeting error!", e);
                }
                try {
                    // An interrupt from shutdown during the sleep ends the thread here; an
                    // interrupt between sleeps ends it at the loop test.
                    Thread.sleep(120);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }

    /**
     * Response for every failure: always FAILED, never successful or cancelled, with the exception
     * kept as its cause. Used for build errors, device codes other than 00 and 08, and parse
     * errors.
     */
    private class FailedResult implements Response {
        private static final long serialVersionUID = 2145917585985176155L;
        private Throwable cause;

        public FailedResult(Throwable cause) {
            this.cause = cause;
        }

        @Override
        public boolean isSuccess() {
            return false;
        }

        @Override
        public ResponseState getState() {
            return ResponseState.FAILED;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public Throwable getCause() {
            return cause;
        }
    }

    /**
     * Code -101 sets it apart from the -100 frame errors. Subclass reads throw it when no data
     * arrives in time, and the reader treats it as harmless and resumes the STX search. As an
     * inner class, each instance needs an enclosing FrameConnection.
     */
    public class ReadTimeoutException extends DeviceException {
        private static final long serialVersionUID = 5681193366541171545L;

        public ReadTimeoutException(String msg) {
            super(-101, msg);
        }

        public ReadTimeoutException(String msg, Throwable t) {
            super(-101, msg, t);
        }

    }
}
