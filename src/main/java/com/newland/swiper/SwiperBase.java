/*
 * Defines the reader API and the shared error codes, and hands out one process-wide controller,
 * which is always a HeadsetSwiperController. getInstance creates it on first use. When it is later
 * asked for with a different listener, it resets the controller and switches the listener. stop
 * clears the instance so that the next call builds a fresh one.
 */
package com.newland.swiper;

import android.content.Context;

import com.lantafen.reader.CardReaderWrapper.CardReaderListener;
import com.lantafen.reader.CardReaderWrapper.CardReaderStatus;

public abstract class SwiperBase {
    public static final String sdkVersion = "ME11_20141031";
    
    /**
     * HeadsetSwiperController.notifyError maps every reported error onto one of these three codes.
     */
    public static final int errorUnknown = -0x1;
    public static final int errorRetry = -0x2;
    public static final int errorKeyNotSet = -0x3;
    
    private static SwiperBase instance = null;

    protected static SwiperBase getInstance(Context context, CardReaderListener listener) {
        if (instance == null) {
            synchronized (SwiperBase.class) {
                if (instance == null) {
                    instance = new HeadsetSwiperController(context, listener);
                }
            }
        } else if (!instance.getListener().equals(listener)) {
            instance.reset();
            instance.setListener(listener);
        }
        return instance;
    }

    public void stop() {
        reset();
        instance = null;
    }
    
    protected void setListener(CardReaderListener listener) {
    }
    
    public abstract boolean sendData(byte[] command);
    
    public abstract void setPacketSize(int packetSize);
    
    public abstract CardReaderStatus getStatus();
    
    public abstract boolean isHeadsetConnected();
    
    public abstract void start();
    
    public abstract void reset();
    
    protected CardReaderListener getListener() {
        return null;
    }
}
