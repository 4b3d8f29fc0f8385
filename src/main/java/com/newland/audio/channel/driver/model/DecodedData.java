package com.newland.audio.channel.driver.model;

import com.newland.audio.AudioConfig;
import com.newland.audio.AudioMode;

import java.util.ArrayList;
import java.util.List;

/**
 * What a decode produced: the frames found (A5 .. 5A) and a status, 0 when the last frame parsed,
 * -3 parity or checksum, -4 no header or too short, -5 length or tail mismatch.
 * kind is 0 once a frame is held, -1 before.
 */
public class DecodedData {
	private int status;
	public int kind = -1;
	public int startIndex;
	public int flag;
	private final List<byte[]> packets = new ArrayList<byte[]>();

	public DecodedData(int status) {
		this.status = status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	/** Keeps the frame at the head of raw (its length from bytes 1-2) and sets the status to 0. */
	public void setData(byte[] raw) {
		int length = ((raw[1] & (AudioConfig.mode == AudioMode.ME11 ? 0xF : 0xFF)) << 8) | (raw[2] & 0xFF);
		byte[] packet = new byte[Math.min(raw.length, length + 5)];
		System.arraycopy(raw, 0, packet, 0, packet.length);
		packets.add(packet);
		status = 0;
		kind = 0;
	}

	public int size() {
		return packets.size();
	}

	public byte[] getPacket(int index) {
		return packets.get(index);
	}
}
