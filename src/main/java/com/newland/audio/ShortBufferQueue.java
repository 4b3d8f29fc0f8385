/*
 * First-in, first-out queue of short arrays shared across threads: push appends, pop removes the
 * oldest or returns null when empty, and every method holds the object's monitor.
 */
package com.newland.audio;

import java.util.ArrayList;
import java.util.List;

public final class ShortBufferQueue {
	
	private List<short[]> queue = new ArrayList<short[]>();
	
	private Object lock = new Object();
	
	public synchronized void push(short[] data) {
		synchronized(lock) {
			this.queue.add(data);
		}
	}
	
	public synchronized short[] pop() {
		short[] content = null;
		synchronized (lock) {
			if (!this.queue.isEmpty()) {
				content = this.queue.remove(0);
			}
		}
		return content;
	}
	
	public synchronized void clear() {
		synchronized (lock) {
			this.queue.clear();
		}
	}
	
	public synchronized int size() {
		return (this.queue != null) ? this.queue.size() : 0;
	}
	
}
