/*
 * Lets a thread run the owning AudioSender's runPlayback through Runnable.
 */
package com.newland.audio;

class PlaybackRunnable implements Runnable {
	final AudioSender owner;

	PlaybackRunnable(AudioSender owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.runPlayback();
	}
}
