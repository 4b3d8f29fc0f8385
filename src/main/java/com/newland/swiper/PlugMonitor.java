/*
 * Runs a low-priority polling thread that fires delayed protocol actions on ControllerState. It
 * holds a single slot of action plus deadline: schedule overwrites both, and every 200 ms the loop
 * checks whether the deadline has passed and dispatches the action on its own thread. While the
 * slot holds actionFail, it also disarms the deadline as soon as a headset with a microphone is
 * plugged in. start must run before any scheduled action can fire.
 */
package com.newland.swiper;

import android.content.Intent;
import android.content.IntentFilter;

import com.newland.swiper.HeadsetSwiperController.ControllerState;

final class PlugMonitor {
    private volatile boolean running = false;

    private volatile Thread worker = null;

    private long deadline = -1;

    private int action = actionFail;

    private ControllerState state = null;

    public static final int actionFail = 0;

    public static final int actionHandshake = 1;

    public static final int actionResetTransfer = 3;
    
    public static final int actionResend = 5;

    public PlugMonitor(ControllerState controllerState) {
        state = controllerState;
        running = false;
        deadline = -1;
    }

    /**
     * Counts as plugged only when both the state and microphone extras are at least 1, so
     * headphones without a microphone read as unplugged; a null intent does too.
     */
    protected static boolean isHeadsetPlugged(Intent intent) {
        boolean plugged = false;
        
        if (intent != null) {
        	int is_plugged = intent.getExtras().getInt("state");
        	int has_microphone = intent.getExtras().getInt("microphone");

        	if (is_plugged < 1 || has_microphone < 1) {
            } else {
            	plugged = true;
            }
        }
        
        return plugged;
    }
    
    private void runLoop() {
        IntentFilter headsetFilter = new IntentFilter();
        headsetFilter.addAction(Intent.ACTION_HEADSET_PLUG);

		// The loop also ends once worker is cleared or points at another thread.
		while (running && worker == Thread.currentThread()) {
            try {
				Thread.sleep(200);
				
				if (deadline > 0) {
					if (deadline < System.currentTimeMillis()) {
						// Cleared before dispatch so that a handler can schedule its next action
						// without that being erased.
						deadline = -1;
						switch (action) {
						case actionFail:
							state.notifyFailure();
							break;
						case actionHandshake:
							state.onHandshakeTimeout();
							break;
						case actionResetTransfer:
							state.resetTransfer();
							break;
						case actionResend:
							state.resendCommand();
							break;
						default:
							state.notifyError(SwiperError.DEFAULT_ERROR);
							break;
						}
						continue;
					}

					if (action == actionFail) {
			            boolean plugged = isHeadsetPlugged(state.getContext().registerReceiver(null, headsetFilter));
			            if (plugged) {
							deadline = -1;
			            }
					}
				}
            } catch (Exception e) {
            	// A failing handler is only printed, and the loop keeps polling.
            	e.printStackTrace();
            }
        }
	}

	public void start() {
        if (!running) {
        	running = true;
        	deadline = -1;
        	worker = new Thread(new Runnable() {
				@Override
				public void run() {
					runLoop();
				}
            });
            worker.setPriority(Thread.MIN_PRIORITY);
            worker.start();
        }
    }

    /**
     * A timeout of zero or less stores the action but leaves it disarmed.
     */
    public void schedule(int event, long timeout) {
    	action = event;
        if (timeout <= 0) {
    		deadline = -1;
        } else {
        	deadline = System.currentTimeMillis() + timeout;
        }
    }

    public void stop() {
        try {
            if (running) {
                running = false;
                // Waits at most 30 ms; a worker still asleep exits at its next check.
                worker.join(30);
                worker = null;
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }
    
    public boolean isRunning() {
    	return running;
    }
}
