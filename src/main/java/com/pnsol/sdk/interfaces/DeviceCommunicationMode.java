package com.pnsol.sdk.interfaces;

/** How the phone talks to the card reader. */
public interface DeviceCommunicationMode {
}
