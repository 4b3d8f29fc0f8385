/*
 * Models one BER-TLV element: a tag passed through ISOUtils.toBERTLVTag and a raw value, which
 * pack serialises as tag bytes, then the length field from getL, then the value. Both getL and
 * pack read the current value, so setValue changes their output; a null value packs as the tag
 * plus a single zero length byte.
 */
package com.newland.mtypex.tlv;

import com.newland.mtype.tlv.TLVMsg;
import com.newland.mtype.util.ISOUtils;

public class TlvElement implements TLVMsg {
	private int tag;
	protected byte[] value;
	
	public TlvElement() {

	}

	public TlvElement(int tag, byte[] value) {
		setTag(tag);
		this.value = value;
	}

	public void setTag(int tag) {
		this.tag = ISOUtils.toBERTLVTag(tag);
	}

	public void setValue(byte[] value) {
		this.value = value;
	}

	/**
	 * Counts in i how many bytes the length needs, then uses the short form up to 127 and the long
	 * form beyond: 5 gives [0x05], 200 gives [0x81, 0xC8], 300 gives [0x82, 0x01, 0x2C]. An empty
	 * value yields [0x00].
	 */
	@Override
	public byte[] getL() {
		if (value != null) {
			int c = value.length;
			int i = 0;
			while (c != 0) {
				c >>= 8;
				i++;
			}
			if (i > 1 || value.length > 127) {
				// long form: first byte holds the count of length bytes that follow
				byte[] l = new byte[i + 1];
				l[0] = (byte) (i | 0x80);
				for (c = value.length; i > 0; i--) {
					l[i] = (byte) (c & 0xFF);
					c >>= 8;
				}
				return l;
			} else {
				byte[] l = new byte[i == 0 ? 1 : i];
				l[0] = (byte) (value.length & 0xFF);
				return l;
			}
		} else {
			return new byte[1];
		}
	}

	@Override
	public int getTag() {
		return tag;
	}

	@Override
	public byte[] getValue() {
		return value;
	}

	@Override
	public byte[] pack() {
		// The tag's bytes come from its hex digits, so the stored tag value decides how many tag
		// bytes are written.
		byte[] tagBytes = ISOUtils.hex2byte(Integer.toHexString(tag));
		byte[] lengthBytes = getL();
		byte[] right = null;
		if (value != null) {
			right = new byte[tagBytes.length + lengthBytes.length
					+ value.length];
			System.arraycopy(tagBytes, 0, right, 0, tagBytes.length);
			System.arraycopy(lengthBytes, 0, right, tagBytes.length,
					lengthBytes.length);
			System.arraycopy(value, 0, right, tagBytes.length
					+ lengthBytes.length, value.length);
		} else {
			right = new byte[tagBytes.length + lengthBytes.length];
			System.arraycopy(tagBytes, 0, right, 0, tagBytes.length);
			System.arraycopy(lengthBytes, 0, right, tagBytes.length,
					lengthBytes.length);
		}
		return right;
	}

	@Override
	public String toHexString() {
		return ISOUtils.hexString(value);
	}

}
