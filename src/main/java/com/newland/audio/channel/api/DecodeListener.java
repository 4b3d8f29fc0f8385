package com.newland.audio.channel.api;

import com.newland.audio.channel.driver.model.DecodedData;

/** Receives what the decoder made of each stretch of microphone signal. */
public interface DecodeListener {
	void onDecoded(DecodedData data);

	void onError(int code, String message);
}
