package com.newland.audio.channel.driver;

import android.content.Context;

import com.newland.audio.AudioRecorder;
import com.newland.audio.AudioSender;
import com.newland.audio.DecodeWorker;
import com.newland.audio.ShortBufferQueue;
import com.newland.audio.channel.api.DecodeListener;
import com.newland.audio.channel.api.SwiperChannel;
import com.newland.audio.channel.driver.model.CheckMode;
import com.newland.audio.channel.driver.model.FirstWaveMode;
import com.newland.audio.channel.driver.model.UsageMode;

/**
 * The audio-jack channel: an AudioSender plays frames, an AudioRecorder fills a queue from the
 * microphone and a DecodeWorker decodes that queue for the listener.
 */
public class ChannelDriver implements SwiperChannel {
	private final ShortBufferQueue queue = new ShortBufferQueue();
	private final AudioSender sender;
	private final AudioRecorder recorder;
	private final DecodeWorker decoder;

	public ChannelDriver(Context context, DecodeListener listener, boolean enabled, byte[] initFrame,
			FirstWaveMode firstMode, CheckMode secondMode, UsageMode thirdMode,
			boolean useTone, boolean bassBoostEnabled, int volumeLevel) {
		sender = new AudioSender(context, enabled, initFrame, firstMode, secondMode, thirdMode,
				useTone, bassBoostEnabled, volumeLevel);
		recorder = new AudioRecorder(context, queue);
		decoder = new DecodeWorker(listener, queue);
	}

	@Override
	public void start(boolean enabled) {
		sender.setEnabled(enabled);
		queue.clear();
		decoder.start();
		recorder.start();
		sender.start();
	}

	@Override
	public void stop() {
		sender.stop();
		recorder.stop();
		decoder.stop();
		queue.clear();
	}

	/** flag: callers pass true for a new frame and false for a resend; both are played alike. */
	@Override
	public int send(byte[] frame, boolean flag) {
		return sender.sendAudio(frame);
	}

	@Override
	public int send(byte[] frame, int controlIndex, int checksumIndex, boolean limit) {
		return sender.encodeByte(frame, controlIndex, checksumIndex, limit);
	}
}
