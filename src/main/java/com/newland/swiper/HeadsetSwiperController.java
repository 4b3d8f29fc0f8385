/*
 * Drives a card reader attached through the headset jack: it frames commands, sends them over a
 * SwiperChannel audio channel, and reacts to the decoded reply packets that the channel delivers
 * to onDecoded. start begins detection, which sends a wake frame and waits up to 10 s for a 0x3a
 * or 0x3b reply carrying the KSN; only that reply opens sendData. Outgoing data goes out as one
 * frame or as packetSize chunks, each held until an ack with the matching sequence bit arrives.
 * Incoming data is acked and reassembled in the same way. ControllerState holds the shared
 * protocol state, PlugMonitor runs its delayed actions on its own thread, and a Timer covers the
 * detection reply, so these fields are touched from several threads.
 */
package com.newland.swiper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;

import com.lantafen.reader.CardReaderWrapper.CardReaderListener;
import com.lantafen.reader.CardReaderWrapper.CardReaderStatus;
import com.lantafen.reader.CardReaderWrapper.DecodeError;
import com.newland.audio.channel.api.DecodeListener;
import com.newland.audio.channel.api.SwiperChannel;
import com.newland.audio.channel.driver.ChannelDriver;
import com.newland.audio.channel.driver.model.CheckMode;
import com.newland.audio.channel.driver.model.DecodedData;
import com.newland.audio.channel.driver.model.FirstWaveMode;
import com.newland.audio.channel.driver.model.UsageMode;
import com.newland.audio.util.Checksum;

import java.util.Timer;
import java.util.TimerTask;

final class HeadsetSwiperController extends SwiperBase implements DecodeListener {
    private static final boolean logEnabled = true;
    private static final boolean debugEnabled = false;
    private static final boolean traceEnabled = false;
    
    /**
     * Milliseconds the Timer waits for a 0x3a or 0x3b reply after detection begins, before it
     * reports errorRetry.
     */
    private static final int responseTimeout = 10000;
    /**
     * Payload of the wake frame. initialize hands it to ChannelDriver framed with flags 0x60, and
     * onHandshakeTimeout sends it again.
     */
    private static final byte[] wakePrefix = { (byte) 0xf1, 0 };

    private CardReaderListener listener = null;
    private ControllerState state = null;
    /**
     * Goes from IDLE to WAIT_DEVICE or DETECTING, and to READY once the KSN is reported; reset
     * returns it to IDLE.
     */
    private CardReaderStatus status = CardReaderStatus.STATUS_IDLE;
    
    private SwiperChannel channel = null;
    private PlugMonitor plugMonitor = null;
    /**
     * Hex KSN from the last detection reply; cleared when the headset is unplugged.
     */
    private String ksn = "";

    private boolean persistent = false;
    private boolean bassBoostEnabled = false;
    /**
     * 1 for the three device models matched in initialize and 0 otherwise; passed to
     * ChannelDriver.
     */
    private int modelType = 0;
    
    private Context context;
    private Timer timeoutTimer = null;
    private TimerTask timeoutTask = null;
    private HeadsetReceiver headsetReceiver;
    /**
     * Last plug state seen by HeadsetReceiver, so that only changes are reported.
     */
    private boolean headsetPlugged = false;

    /**
     * Holds the protocol state shared by sendData, onDecoded, the Timer and the PlugMonitor
     * thread, together with the callbacks into the listener. The outer class reads and writes
     * these fields directly.
     */
    final class ControllerState {
        /**
         * Milliseconds added to the send estimate to get the ack wait. For example, a send()
         * result of 960 gives 960 / 96 + 600 = 610 ms.
         */
        private static final int baseDelay = 600;
        /**
         * Milliseconds between wake attempts while waiting for the detection reply.
         */
        private static final long detectDelay = 2300;
        /**
         * Milliseconds without a further fragment after which resetTransfer drops an unfinished
         * incoming transfer.
         */
        private static final long retryDelay = 4000;
        /**
         * Wake frames resent before giving up; the third handshake timeout calls notifyFailure.
         */
        private static final int maxRetries = 2;
        
        private Context context;
        /**
         * Largest payload per outgoing frame; longer sendData commands are split into chunks of
         * this size.
         */
        private int packetSize = 250;
        private int retryCount = 0;
        private boolean handshakeSent = false;
        private boolean responded = false;
        private String ksnText = "";
        private int keyVersion = 0;

        /**
         * Gate for sendData. It is cleared while a frame awaits its ack and after reset, and set
         * again by an ack, by resetTransfer or by the detection reply.
         */
        private boolean dataReady = false;
        
        /**
         * Alternating sequence bit, compared with bit 0x10 of each data frame's flags. Each
         * accepted frame flips it, so a repeated frame shows up as a mismatch.
         */
        private boolean sequenceToggle = false;
        private byte[] pendingBytes = null;
        private int chunkCount = 0;
        private int chunkIndex = 0;
        /**
         * Copy of the last data frame sent; resendCommand sends it again while awaitingAck is set.
         */
        private byte[] lastFrame = null;
        private int responseDelay = 0;
        private boolean awaitingAck = false;
        private int resendCount = 0;
        /**
         * Counts resends, not bytes: each ack adds the resendCount of the frame it closes. The
         * total is reported through onDataReceived and onStatusChanged.
         */
        private int bytesSent = 0;
        /**
         * Incoming fragments joined so far; partialLength tracks their total length.
         */
        private byte[] partialData = null;
        private int partialLength = 0;
        /**
         * Counts decode failures whose flag is nonzero. It wraps to 0 after exceeding 3 and is
         * reset by a failure whose flag is 0.
         */
        private int errorCount = 0;
        
        private byte[] receivedData = null;
        private SwiperError pendingError;
        private DecodeError pendingResult;

        /**
         * PlugMonitor keeps one pending action, so each call replaces whatever was scheduled
         * before. A delay of zero or less cancels it.
         */
        private void scheduleAction(int action, long delay) {
            plugMonitor.schedule(action, delay);
        }

        /**
         * Values for the high nibble of a frame's second byte, which buildFrame ORs with the top
         * bits of the length. 0x10 is the sequence bit, and 0x80 is set on outgoing chunks that
         * have more chunks after them.
         */
        private static final byte flagTypeStart = (byte) 0x60;
        private static final byte flagSequence = (byte) 0x10;
        private static final byte flagTypeEnd = (byte) 0x40;
        private static final byte flagTypeAlt = (byte) 0x20;
        private static final byte flagNextHigh = (byte) 0x80;
        private static final byte flagNone = (byte) 0x00;
        /**
         * Resends allowed for each frame before resendCommand gives up.
         */
        private static final int maxResends = 2;

        /**
         * Reads the detection reply, whose command byte sits at index 3 after the three header
         * bytes. For 0x3a, the low 6 bits of byte 4 are the key version and bytes 5 through the
         * one before the checksum are the KSN, so a 17-byte packet yields 10 bytes, or 20 hex
         * digits. For 0x3b, a count is read from byte 16 and bytes are taken from index 17, capped
         * by the remaining length. Any other command byte returns without changes.
         */
        private void parseResponse(byte[] packet) {
            System.out.println("上电成功！！！！！！！！！！！！！！");
            
            // Six bytes are the three header bytes, the command byte, the checksum and the
            // trailer, leaving no payload.
            if ((packet == null) || packet.length < 6) {
                return;
            }

            String ksn = "";
            switch (packet[3]) {
                case (byte) 0x3a:
                    // A short 0x3a packet still breaks out to mark the reader as responded, with
                    // an empty KSN.
                    if (packet.length < 7) {
                        break;
                    }
                    byte keyInfo = packet[4];
                    keyVersion = keyInfo & 0x3f;
                    int ksnLen = packet.length - 7;
                    int offset = 5;
                    for (int i = 0; i < ksnLen; i++) {
                        ksn += String.format("%02X", packet[offset]);
                        offset++;
                    }
                    System.out.println("Ver:" + (int) keyInfo + "\n" + "ksn:" + ksn);
                    if (logEnabled) {
                    	System.out.println("SDK:" + SwiperBase.sdkVersion);
                    }
                    break;
                case (byte) 0x3b:
                    if (packet.length >= 20) {
                        offset = 17;
                        // packet[16] is signed, so a count byte of 0x80 or more gives a negative
                        // length and no KSN bytes are read.
                        ksnLen = Math.min(packet[16], packet.length - offset);
                        for (int i = 0; i < ksnLen; i++) {
                            ksn += String.format("%02X", packet[offset]);
                            offset++;
                        }
                    }
                    break;
                default:
                    return;
            }

            // Setting dataReady here is what first opens sendData after detection.
            responded = true;
            dataReady = true;
            ksnText = ksn;
            HeadsetSwiperController.this.ksn = ksnText;
            // notifyKsn moves status to READY and passes the KSN to onCardNumber; an idle
            // controller only stores it.
            if (getStatus() != CardReaderStatus.STATUS_IDLE) {
                notifyKsn(ksn);
            }
        }

        public void notifyWaitDevice() {
            status = CardReaderStatus.STATUS_WAIT_DEVICE;
            if (listener != null) {
                listener.onSwipeEnd();
            }
        }

        public void notifyKsn(String ksn) {
        	status = CardReaderStatus.STATUS_READY;
            if (listener != null) {
            	listener.onCardNumber(ksn);
            }
        }

        /**
         * The listener gets the payload together with bytesSent. Both are cleared afterwards so
         * that the next transfer starts from zero.
         */
        public void notifyData(byte[] data) {
            receivedData = data;
            
            if (listener != null) {
                listener.onDataReceived(state.receivedData, state.bytesSent);
            }

            state.receivedData = null;
            state.bytesSent = 0;
        }

        /**
         * Resets the session first, then folds the code onto the three public codes.
         * errorKeyNotSet passes through, and any other code above -4 becomes errorRetry (for
         * example, -1 becomes -2). Lower codes become errorKeyNotSet only when
         * SwiperError.fromCode gives the message text compared here; otherwise they become
         * errorUnknown. The object passed in is modified in place.
         */
        public void notifyError(SwiperError error) {
        	reset();
        	
        	if (error == null) {
        		error = new SwiperError(errorUnknown, "unknown error");
        	} else if (error.code == errorKeyNotSet) {
        		// 不处理
        	} else if (error.code > -4) {
        		error.code = errorRetry;
        	} else if ("KSN/密钥尚未设置".equals(SwiperError.fromCode((byte) error.code).message)) {
        		error.code = errorKeyNotSet;
        	} else {
        		error.code = errorUnknown;
        	}
        	
        	pendingError = error;
            
            if (listener != null) {
            	listener.onError(state.pendingError.code, state.pendingError.message);
            }
            
			state.pendingError = null;
        }
        
        public void notifyDecodeError(DecodeError result) {
        	pendingResult = result;
        	
        	if (listener != null) {
        		listener.onDecodeError(state.pendingResult);
            }
        	
        	state.pendingResult = null;
        }

        public void scheduleResend(int responseDelay) {
        	state.scheduleAction(PlugMonitor.actionResend, responseDelay);
        }
        
        public void scheduleTimeout(long timeout) {
        	state.scheduleAction(PlugMonitor.actionHandshake, timeout);
        }
        
        /**
         * Arms the 4 s watchdog that drops an unfinished incoming transfer; the next accepted
         * fragment cancels it.
         */
        public void scheduleRetry() {
        	state.scheduleAction(PlugMonitor.actionResetTransfer, retryDelay);
        }
        
        /**
         * Runs on the PlugMonitor thread when a detection wait expires. beginDetect zeroes
         * retryCount, so the first and second timeouts resend the wake frame and re-arm the 2300
         * ms wait, and the third calls notifyFailure. Once a reply has set responded, a timeout
         * does nothing.
         */
        public void onHandshakeTimeout() {
            retryCount++;
            if (!responded) {
                if (retryCount > maxRetries) {
                    notifyFailure();
                } else {
                    // Lets the next 0xf1 packet be answered again.
                    handshakeSent = false;
                    byte[] frame = buildFrame(wakePrefix, flagTypeStart);
                    channel.send(frame, false);
                    scheduleTimeout(detectDelay);
                }
            }
        }

        public void notifyConnected() {
            if (listener != null) {
                listener.onCancelled();
            }
        }

        /**
         * Clears the controller's KSN (ksnText is left as is) and tears down the session before
         * the listener is told.
         */
        public void notifyDisconnected() {
            ksn = "";
            reset();
            
            if (listener != null) {
                listener.onReady();
                listener.onTimeout();
            }
        }

        public void notifyFailure() {
            reset();

            if (listener != null) {
                listener.onSwipeStart();
            }
        }

        /**
         * Abandons both directions: the outgoing chunk state and the incoming fragment buffer are
         * dropped, and sendData is reopened. The listener receives bytesSent + 2 before bytesSent
         * is zeroed; for example, one resend reports 3.
         */
        public void resetTransfer() {
            chunkCount = 0;
            chunkIndex = 0;
            pendingBytes = null;
            awaitingAck = false;
            resendCount = 0;
            lastFrame = null;
            dataReady = true;
            partialData = null;
            partialLength = 0;
            
            if (listener != null) {
                listener.onStatusChanged(bytesSent + 2);
            }
            
            bytesSent = 0;
        }
    	
        /**
         * Called when an ack wait expires. lastFrame is sent again and the wait is re-armed, at
         * most maxResends times: at resendCount 0 and 1 it resends, and at 2 the transfer is
         * abandoned through resetTransfer. Without awaitingAck, an expired wait does nothing.
         */
        public void resendCommand() {
        	if (awaitingAck) {
        		if (resendCount < ControllerState.maxResends) {
        			channel.send(lastFrame, false);
        			System.out.println("onResendCmd!");
        			scheduleResend(responseDelay);
        			resendCount++;
        		} else {
        			awaitingAck = false;
        			resendCount = 0;
        			resetTransfer();
        		}
        	}
        }
        
        /**
         * Builds <external storage>/Android/data/<package name>/files from the external storage
         * root and the context's package name.
         */
        public String getFilesDirPath() {
            String sdDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            String appPkg = context.getPackageName();
            return new StringBuilder(sdDir).append("/Android/data/").append(appPkg).append("/files").toString();
        }
        
        public boolean isDebugMode() {
        	return debugEnabled;
        }
        
        public void noop() {
        	// do nothing
        }

        public ControllerState(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }

        public AudioManager getAudioManager() {
            return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
    }

    /**
     * Tracks headset plug changes and swallows media-button broadcasts. It is registered at the
     * highest priority, so abortBroadcast can stop an ordered media-button broadcast before
     * lower-priority receivers get it.
     */
    private class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(Intent.ACTION_MEDIA_BUTTON)) {
                abortBroadcast();
            }
            
			if (intent.getAction().equalsIgnoreCase(Intent.ACTION_HEADSET_PLUG)) {
                // Android delivers the sticky plug intent on registration. Because headsetPlugged
                // starts false, a headset already in place is reported as connected.
                boolean currentState = PlugMonitor.isHeadsetPlugged(intent);
                // Only transitions are acted on; a repeated broadcast with the same state is
                // ignored.
                if (headsetPlugged && !currentState) {
                	headsetPlugged = false;
                	state.notifyDisconnected();
                } else if (!headsetPlugged && currentState) {
                	headsetPlugged = true;
                	state.notifyConnected();
                }
            }
        }
    }
    
    /**
     * Wraps a command as [0xa5][flags high nibble | length bits 8-11][length low
     * byte][command][checksum][0x5a], so only 12 bits of length fit. For example, wakePrefix with
     * flags 0x60 gives a 7-byte frame whose bytes 1 and 2 are 0x60 and 0x02.
     */
    public static byte[] buildFrame(byte[] command, byte flags) {
        byte[] frame = new byte[command.length + 5];
        frame[0] = (byte) 0xa5;
        frame[1] = (byte) (((command.length >> 8) & 0xf) | (flags & 0xf0));
        frame[2] = (byte) (command.length & 0xff);
        System.arraycopy(command, 0, frame, 3, command.length);
        // Checksum computes the checksum over the frame starting at byte 1, with frame.length - 2
        // as its bound, and the result is stored just before the trailer.
        frame[frame.length - 2] = Checksum.compute(frame, 1, frame.length - 2);
        frame[frame.length - 1] = 0x5a;
        return frame;
    }

    /**
     * Replaces any running response timer with a new one. After responseTimeout it reports
     * errorRetry through notifyError, on the Timer's thread. cancelTimeout stops it when a 0x3a or
     * 0x3b reply arrives, and on reset.
     */
    private void startTimeout(boolean withDispatch) {
        if (timeoutTimer != null) {
            cancelTimeout();
        }
        
        timeoutTimer = new Timer();
        timeoutTask = new TimerTask() {
            @Override
            public void run() {
                state.notifyError(new SwiperError(errorRetry, "上电响应失败"));
            }
        };
        timeoutTimer.schedule(timeoutTask, responseTimeout);
    }

    /**
     * state must be set before this runs, because it reads isDebugMode and hands state to
     * PlugMonitor. The channel is built with the framed wake command, then plug changes are
     * listened for.
     */
    private void initialize() {
    	if (state.isDebugMode()) {
    		System.out.println("MANUFACTURER: " + Build.MANUFACTURER);
    		System.out.println("BRAND       : " + Build.BRAND);
    		System.out.println("PRODUCT     : " + Build.PRODUCT);
    		System.out.println("MODEL       : " + Build.MODEL);
    		System.out.println("BOARD       : " + Build.BOARD);
    		System.out.println("DEVICE      : " + Build.DEVICE);
    		System.out.println("DISPLAY     : " + Build.DISPLAY);
    	}

    	status = CardReaderStatus.STATUS_IDLE;
    	bassBoostEnabled = false;

        if (Build.MODEL.equalsIgnoreCase("GT-I9152") || Build.MODEL.equalsIgnoreCase("GT-I9128") || Build.MODEL.equalsIgnoreCase("GT-I9128V")) {
        	modelType = 1;
        } else {
        	modelType = 0;
        }

        channel = new ChannelDriver(context, this, true, buildFrame(wakePrefix, ControllerState.flagTypeStart), FirstWaveMode.NOT_USED, CheckMode.NOT_USED, UsageMode.USED, false, bassBoostEnabled, modelType);
        plugMonitor = new PlugMonitor(state);
        registerHeadsetReceiver();
    }

    /**
     * Registers only once; a call made while registered does nothing, and registration errors are
     * only printed.
     */
    private void registerHeadsetReceiver() {
    	try {
	    	if (headsetReceiver == null) {
	    		headsetReceiver = new HeadsetReceiver();
	            IntentFilter intentFilter = new IntentFilter();
	            intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
	            intentFilter.addAction(Intent.ACTION_MEDIA_BUTTON);
	            intentFilter.setPriority(Integer.MAX_VALUE);
	            context.registerReceiver(headsetReceiver, intentFilter);
	    	}
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    /**
     * headsetReceiver is cleared in every case, so registerHeadsetReceiver can register again
     * later.
     */
    private void unregisterHeadsetReceiver() {
    	try {
    		if (headsetReceiver != null) {
    			context.unregisterReceiver(headsetReceiver);
    		}
    		headsetReceiver = null;
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    /**
     * Refuses while already detecting or ready. Otherwise it sets DETECTING, clears retryCount,
     * arms the 10 s reply timer and starts the channel, then schedules the first 2300 ms handshake
     * wait on PlugMonitor.
     */
    private boolean beginDetect() {
        boolean result = true;
        if (getStatus() == CardReaderStatus.STATUS_DETECTING || getStatus() == CardReaderStatus.STATUS_READY) {
            System.out.println("mStatus == STATUS_DETECTING || mStatus == STATUS_READY");
            result = false;
        } else {
            status = CardReaderStatus.STATUS_DETECTING;
            state.retryCount = 0;
            startTimeout(persistent);
            channel.start(true);
            state.scheduleTimeout(ControllerState.detectDelay);
        }
        return result;
    }

    /**
     * Works only from IDLE. It clears the previous key data and starts the PlugMonitor thread.
     * With no headset it only moves to WAIT_DEVICE and returns false. With a headset, a
     * non-persistent controller first reports WAIT_DEVICE through onSwipeEnd, then beginDetect
     * sets DETECTING and supplies the result.
     */
    private boolean startDetection(boolean autoRetry) {
        boolean result = false;
        if (status != CardReaderStatus.STATUS_IDLE) {
            System.out.println("status != CSwiperControllerState.STATUS_IDLE");
        } else {
        	state.ksnText = "";
        	state.keyVersion = 0;
            state.handshakeSent = false;
            plugMonitor.start();
            
            if (!isHeadsetConnected()) {
                status = CardReaderStatus.STATUS_WAIT_DEVICE;
            } else {
                if (!persistent) {
                    state.notifyWaitDevice();
                }
                result = beginDetect();
            }
        }
        return result;
    }

    /**
     * Cleans up only when cancel() returns true, meaning the task had not yet run; after the task
     * has fired, the fields are left for startTimeout to overwrite.
     */
    private void cancelTimeout() {
        if (timeoutTask != null && timeoutTask.cancel()) {
            timeoutTimer.purge();
            timeoutTimer.cancel();
            timeoutTask = null;
            timeoutTimer = null;
        }
    }
    
    public HeadsetSwiperController(Context context, CardReaderListener listener) {
    	this.context = context;
    	this.listener = listener;
        state = new ControllerState(context);
        initialize();
    }

    /**
     * reset tears down the session and the receiver is removed. super.stop then resets again and
     * clears the shared instance, so getInstance builds a new controller.
     */
    @Override
    public void stop() {
        reset();
        unregisterHeadsetReceiver();
        
        super.stop();
    }
    
    @Override
    protected void setListener(CardReaderListener listener) {
    	this.listener = listener;
    }

    @Override
    public boolean isHeadsetConnected() {
        IntentFilter headsetFilter = new IntentFilter();
        headsetFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        // registerReceiver with a null receiver only returns the current sticky plug intent, or
        // null when there is none, which counts as unplugged.
        boolean connected = PlugMonitor.isHeadsetPlugged(context.registerReceiver(null, headsetFilter));
        return connected;
    }
    
    @Override
    public void setPacketSize(int value) {
    	state.packetSize = value;
    }
    
    /**
     * Sends one command, only while no other is in flight, as guarded by dataReady. Each frame's
     * payload is 0x11 followed by data. A command up to packetSize goes out as one frame with
     * flags 0x60. A longer one is split into ceil(length / packetSize) chunks: for example, 600
     * bytes with packetSize 250 give chunks of 250, 250 and 100. Only the first chunk, flagged
     * 0xe0, is sent here; onDecoded sends the rest as acks arrive. Returns false when busy, when
     * there is no channel, or when the channel reports nothing sent, in which case dataReady is
     * reopened.
     */
    @Override
    public boolean sendData(byte[] command) {
    	int length = command.length;
        byte[] frame;
        byte flagBase;
        boolean result = false;

        if (state.dataReady && channel != null) {
        	state.dataReady = false;

            if (length <= state.packetSize) {
            	state.pendingBytes = null;
            	state.chunkIndex = 0;
            	state.chunkCount = 0;
            	state.sequenceToggle = false;
                frame = new byte[length + 1];
                System.arraycopy(command, 0, frame, 1, command.length);
                flagBase = state.sequenceToggle ? (byte) 0x70 : ControllerState.flagTypeStart;
            } else {
            	state.pendingBytes = command;
            	state.chunkIndex = 0;
            	state.chunkCount = (command.length % state.packetSize != 0) ? command.length / state.packetSize + 1 : command.length / state.packetSize;
            	state.sequenceToggle = false;
                frame = new byte[state.packetSize + 1];
                System.arraycopy(command, 0, frame, 1, state.packetSize);
                flagBase = state.sequenceToggle ? (byte) (0xf0) : (byte) (0xe0);
            }

            frame[0] = 0x11;
            byte[] packet = buildFrame(frame, flagBase);
            
            state.lastFrame = packet;
            int sent = channel.send(packet, true);
            
            if (sent > 0) {
            	// The ack wait grows with the send result as sent / 96 + 600 ms; for example, 4800
            	// gives 650 ms.
            	state.responseDelay = sent / 96 + ControllerState.baseDelay;
            	state.scheduleResend(state.responseDelay);
            	state.awaitingAck = true;
            	state.bytesSent = 0;
            	state.resendCount = 0;
            	result = true;
            } else {
            	state.dataReady = true;
            }
        }
        
        return result;
    }
    
    @Override
    public CardReaderStatus getStatus() {
        return status;
    }
    
    @Override
    protected CardReaderListener getListener() {
        return listener;
    }

    @Override
    public void start() {
        startDetection(false);
    }
    
    /**
     * Does nothing when already idle. Otherwise it cancels the reply timer and clears all transfer
     * and handshake state, leaving dataReady false so that sendData stays closed until the next
     * detection reply. persistent only decides whether status becomes IDLE before or after
     * PlugMonitor and the channel are stopped.
     */
    @Override
    public void reset() {
        if (getStatus() != CardReaderStatus.STATUS_IDLE) {
            cancelTimeout();
            state.responded = false;
            state.chunkCount = 0;
            state.chunkIndex = 0;
            state.pendingBytes = null;
            state.awaitingAck = false;
            state.resendCount = 0;
            state.lastFrame = null;
            state.dataReady = false;
            state.partialData = null;
            state.partialLength = 0;
            state.errorCount = 0;
            state.handshakeSent = false;
            
            if (persistent) {
            	status = CardReaderStatus.STATUS_IDLE;
            }
            
            plugMonitor.stop();
            channel.stop();
            
            if (!persistent) {
            	status = CardReaderStatus.STATUS_IDLE;
            }
        }
    }

    @Override
    public void onError(int error, String reason) {
    }
    
    /**
     * Handles each packet the channel decodes, dispatching on the command byte at index 3. 0xf1
     * gets a one-time handshake reply, 0x11 carries data and acks in both directions, and 0x3a or
     * 0x3b is the detection reply. The sleeps below block the thread that delivers this callback.
     */
    @Override
    public void onDecoded(DecodedData decoded) {
    	byte flags;
        byte[] frame;
    	
        // A failed decode only updates errorCount; no packets are read.
        if (decoded.getStatus() != 0) {
        	switch (decoded.getStatus()) {
        	default:
        		if (decoded.flag == 0) {
        			state.errorCount = 0;
        		} else {
        			state.errorCount++;
                    if (state.errorCount > 3) {
                        state.errorCount = 0;
                    }
        		}
        		break;
        	}
        } else for (int index = 0; index < decoded.size(); index++) {
            byte[] packet = decoded.getPacket(index);

            // A null packet ends processing of this batch, skipping any later packets.
            if (packet == null) {
                return;
            }

            switch (packet[3]) {
                case (byte) 0xf1:
                    // Only the first 0xf1 after detection starts, or after a wake resend, is
                    // answered. The reply echoes byte 4 after a 150 ms pause.
                    if (!state.handshakeSent) {
                        state.handshakeSent = true;

                        byte[] response = new byte[2];
                        response[0] = (byte) 0xf2;
                        response[1] = packet[4];
                        
                    	try {
							Thread.sleep(150);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
                        
                        frame = buildFrame(response, ControllerState.flagTypeStart);
                        channel.send(frame, 4, frame.length - 2, true);
                    }
                    break;
                case 0x11:
                	// The high nibble of byte 1 holds the frame type and the sequence bit, as
                	// placed by buildFrame.
                	flags = (byte) (packet[1] & 0xf0);
                	// Bit 0x20 marks an ack of our frame. It counts only when its sequence bit
                	// 0x10 matches sequenceToggle; otherwise it is ignored and the resend timer
                	// keeps running.
                	if ((flags & 0x20) != 0) {
                		if ((flags & 0x10) != 0 && state.sequenceToggle || (flags & 0x10) == 0 && !state.sequenceToggle) {
                			// chunkCount 0 means a single-frame send, which is now complete.
                			if (state.chunkCount == 0) {
                				state.sequenceToggle = !state.sequenceToggle;
                    			state.awaitingAck = false;
                    			state.bytesSent += state.resendCount;
                    			state.resendCount = 0;
                    			state.lastFrame = null;
                    			state.dataReady = true;
                    		} else if (state.chunkIndex != state.chunkCount - 1 && state.pendingBytes != null) {
                				// More chunks remain, so advance and send the next one. With 3
                				// chunks, the ack for chunk 0 sends chunk 1 flagged 0x80 or 0x90.
                				// The ack for chunk 1 sends the last chunk of 600 - 2 * 250 = 100
                				// bytes, flagged 0x00 or 0x10.
                				state.chunkIndex++;
                				state.sequenceToggle = !state.sequenceToggle;

                				byte frameFlags;
                				byte[] nextPacket;
                				
        			            if (state.chunkIndex == state.chunkCount - 1) {
        			                frameFlags = state.sequenceToggle ? ControllerState.flagSequence : ControllerState.flagNone;
        			                nextPacket = new byte[state.pendingBytes.length - state.chunkIndex * state.packetSize + 1];
        			                System.arraycopy(state.pendingBytes, state.chunkIndex * state.packetSize, nextPacket, 1, state.pendingBytes.length - state.chunkIndex * state.packetSize);
        			            } else {
        			            	frameFlags = state.sequenceToggle ? (byte) 0x90 : ControllerState.flagNextHigh;
        			                nextPacket = new byte[state.packetSize + 1];
        			                System.arraycopy(state.pendingBytes, state.chunkIndex * state.packetSize, nextPacket, 1, state.packetSize);
        			            }
        			            
        			            nextPacket[0] = 0x11;
        			            frame = buildFrame(nextPacket, frameFlags);
        			            
        			            state.lastFrame = frame;
        			            int sent = channel.send(frame, true);
        			            
        			        	// Each chunk gets its own ack wait and starts a fresh resend
        			        	// count.
        			        	state.responseDelay = sent / 96 + ControllerState.baseDelay;
        			        	state.scheduleResend(state.responseDelay);
        			        	state.awaitingAck = true;
        			        	state.bytesSent += state.resendCount;
        			        	state.resendCount = 0;
                			} else {
                				// Ack for the last chunk: the chunked transfer is finished and
                				// sendData reopens.
                				state.sequenceToggle = !state.sequenceToggle;
                    			state.chunkCount = 0;
                    			state.chunkIndex = 0;
                    			state.pendingBytes = null;
                    			state.awaitingAck = false;
                    			state.bytesSent += state.resendCount;
                    			state.resendCount = 0;
                    			state.lastFrame = null;
                    			state.dataReady = true;
                			}
                		}
                	} else if ((flags & 0x40) != 0) {
                		// Bit 0x40 marks a single-frame reply. It also ends our pending send and
                		// is acked with the sequence bit of the flipped toggle. Its payload, bytes
                		// 4 up to the checksum, is then delivered; a 10-byte packet yields 4
                		// bytes.
                		state.sequenceToggle = !state.sequenceToggle;
            			state.awaitingAck = false;
            			state.bytesSent += state.resendCount;
            			state.resendCount = 0;
            			state.lastFrame = null;
            			state.dataReady = true;
            			
            			byte ackFlags = (byte) (state.sequenceToggle ? 0x30 : 0x20);
        				frame = buildFrame(new byte[] { 0x11 }, ackFlags);
        				
        	            int sent = channel.send(frame, true);
                    	try {
							// Waits 150 ms plus the send estimate for the ack to go out before the
							// data is handed on.
							Thread.sleep(150 + sent / 96);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

        	            byte[] final_packet = new byte[packet.length - 6];
                        System.arraycopy(packet, 4, final_packet, 0, final_packet.length);
                        state.notifyData(final_packet);
                	} else if (state.chunkCount == 0 && !state.awaitingAck) {
                		// Any other data frame is taken as an incoming fragment only when no send
                		// of ours is in progress, and the pending watchdog is cancelled first.
                		state.scheduleAction(PlugMonitor.actionResetTransfer, -1);
                    	// A matching sequence bit means a new fragment: it is acked with that same
                    	// bit and appended to partialData. If more fragments follow, the 4 s
                    	// watchdog is re-armed.
                    	if ((flags & 0x10) != 0 && state.sequenceToggle || (flags & 0x10) == 0 && !state.sequenceToggle) {
	            			state.sequenceToggle = !state.sequenceToggle;
	            			byte ackFlags = (byte) ((flags & 0x10) != 0 ? 0x30 : 0x20);
	        				frame = buildFrame(new byte[]{ 0x11 }, ackFlags);
	        				
	        	            int sent = channel.send(frame, true);

	                    	try {
								Thread.sleep(150 + sent / 96);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

	        	            byte[] final_packet;
	                        if (state.partialData != null) {
	                        	final_packet = new byte[state.partialData.length + packet.length - 6];
	                            System.arraycopy(state.partialData, 0, final_packet, 0, state.partialData.length);
	                            System.arraycopy(packet, 4, final_packet, state.partialData.length, packet.length - 6);
	                        } else {
	                        	final_packet = new byte[packet.length - 6];
	                            System.arraycopy(packet, 4, final_packet, 0, final_packet.length);
	                        }
	                        state.partialData = final_packet;
	                        state.partialLength += packet.length - 6;
	                        
	                        // the high bit marks that more fragments follow
	                        if (((packet[1] & 0xff) & 0x80) != 0) {
	                            state.scheduleRetry();
	                        } else {
	                        	state.notifyData(state.partialData);
	                            state.partialData = null;
	                            state.partialLength = 0;
	                        }
                    	} else {
                    		// A mismatched sequence bit means a fragment already kept: it is acked
                    		// again but not appended.
                    		byte ackFlags = (byte) ((flags & 0x10) != 0 ? 0x30 : 0x20);
                    		frame = buildFrame(new byte[]{ 0x11 }, ackFlags);

                    		int sent = channel.send(frame, true);

                    		try {
                    			Thread.sleep(150 + sent / 96);
                    		} catch (InterruptedException e) {
                    			e.printStackTrace();
                    		}

                    		state.scheduleRetry();
                    	}
                	}
                	break;
                // Detection reply: stops the 10 s timer and cancels the pending handshake wait
                // before parsing, so no further wake frame is sent.
                case 0x3a:
                case 0x3b:
                	cancelTimeout();
                	state.scheduleAction(PlugMonitor.actionHandshake, -1);
                    state.parseResponse(packet);
                    break;
            }
        }
    }
}
