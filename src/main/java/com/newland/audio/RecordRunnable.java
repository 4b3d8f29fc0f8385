/*
 * Lets a thread run the owning AudioRecorder's recordAudio through Runnable.
 */
package com.newland.audio;

class RecordRunnable implements Runnable {
	final AudioRecorder owner;

	RecordRunnable(AudioRecorder owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.recordAudio();
	}
}
