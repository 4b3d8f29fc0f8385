/*
 * Owns the decode thread and the state DecodeRunnable reads: running keeps its loop alive,
 * decoding marks buffering of a signal, and queue and listener are its input and output.
 */
package com.newland.audio;

import com.newland.audio.channel.api.DecodeListener;

public final class DecodeWorker {
	static final Logger LOG = LogFactory.getLogger(DecodeWorker.class);
	private Thread worker = null;
	boolean running = false;
	DecodeListener listener = null;
	ShortBufferQueue queue = null;
	boolean decoding = false;

	public DecodeWorker(DecodeListener listener, ShortBufferQueue queue) {
		this.listener = listener;
		this.queue = queue;
	}

	public void start() {
		if (!running) {
			running = true;
			decoding = false;
			worker = new Thread(new DecodeRunnable(this));
			worker.setPriority(Thread.MAX_PRIORITY);
			worker.start();
		}
	}

	public void stop() {
		try {
			if (running) {
				running = false;
				// Waits at most 30 ms, so the loop may still be finishing a decode when stop
				// returns.
				worker.join(30);// 阻塞线程，此线程join将使当前线程最多阻塞30毫秒钟
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
