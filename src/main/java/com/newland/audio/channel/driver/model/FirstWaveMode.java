package com.newland.audio.channel.driver.model;

/** Whether and how a frame is also sent with this wave: N, P, or both in either order. */
public enum FirstWaveMode {
	NOT_USED, SEND_N_WAVE, SEND_P_WAVE, SEND_NP_WAVE, SEND_PN_WAVE
}
