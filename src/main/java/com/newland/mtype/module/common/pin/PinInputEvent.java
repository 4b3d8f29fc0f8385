package com.newland.mtype.module.common.pin;

import com.newland.mtype.event.AbstractProcessDeviceEvent;

/**
 * The outcome of a PIN entry: the encrypted PIN (with its length and KSN), a key the user pressed
 * on the way (a step, neither success nor failure), cancelled, or failed.
 */
public class PinInputEvent extends AbstractProcessDeviceEvent {
    /** Keys reported while the PIN is entered. */
    public enum NotifyStep {
        ENTER, BACKSPACE
    }

    private int inputLen;
    private byte[] encrypPin;
    private byte[] ksn;
    private NotifyStep notifyStep;

    /** Cancelled by the user. */
    public PinInputEvent() {
        super();
    }

    public PinInputEvent(int inputLen, byte[] encrypPin, byte[] ksn) {
        super(true);
        this.inputLen = inputLen;
        this.encrypPin = encrypPin;
        this.ksn = ksn;
    }

    public PinInputEvent(NotifyStep notifyStep) {
        super(false);
        this.notifyStep = notifyStep;
    }

    public PinInputEvent(Exception e) {
        super(e);
    }

    public int getInputLen() {
        return inputLen;
    }

    public byte[] getEncrypPin() {
        return encrypPin;
    }

    public byte[] getKsn() {
        return ksn;
    }

    /** The key pressed, for a step event; null otherwise. */
    public NotifyStep getNotifyStep() {
        return notifyStep;
    }
}
