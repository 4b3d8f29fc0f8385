/*
 * Manages the certification authority public keys held by the device: add, delete one, clear
 * those of a RID, fetch one. A key travels as a TLV list.
 */
package com.newland.me.command.emv;

import com.newland.me.command.type.BinaryType;
import com.newland.me.command.type.NumericType;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;
import java.nio.charset.StandardCharsets;

@Packet(cmd = { 0x1C, 0x02 }, response = CaPublicKeyCommand.Response.class)
public class CaPublicKeyCommand extends AbstractCommand {
	// FETCH keeps code 5 as in AidCommand; this command defines no fetch-all code.
	public static final int ADD = 1;
	public static final int DELETE = 2;
	public static final int CLEAR_ALL = 3;
	public static final int FETCH = 5;

	// The RID uses tag 0x9F06, the same tag AidCommand uses for the AID; 0x9F22 carries the key
	// index.
	public static final int TAG_RID = 0x9F06;
	public static final int TAG_INDEX = 0x9F22;

	@Component(start = 0, maxlen = 1, len = 1, type = NumericType.class, desc = "操作")
	private int operation;
	@Component(start = 1, maxlen = 1024, type = BinaryType.class, desc = "公钥参数")
	private byte[] data;

	private CaPublicKeyCommand(int operation, byte[] data) {
		this.operation = operation;
		this.data = data;
	}

	// Index, hash algorithm and key algorithm are each cast to one byte. Modulus and exponent are
	// always appended, while checksum and expiry are appended only when non-null. The expiry
	// string is sent as ASCII bytes.
	public static CaPublicKeyCommand add(byte[] rid, CAPublicKey key) {
		TLVPackage p = ISOUtils.newTlvPackage();
		p.append(TAG_RID, rid);
		p.append(TAG_INDEX, new byte[] { (byte) key.getIndex() });
		p.append(0xDF06, new byte[] { (byte) key.getHashAlg() });
		p.append(0xDF07, new byte[] { (byte) key.getPkAlg() });
		p.append(0xDF02, key.getModulus());
		p.append(0xDF04, key.getExponent());
		if (key.getChecksum() != null) {
			p.append(0xDF03, key.getChecksum());
		}
		if (key.getExpiry() != null) {
			p.append(0xDF05, key.getExpiry().getBytes(StandardCharsets.US_ASCII));
		}
		return new CaPublicKeyCommand(ADD, p.pack());
	}

	public static CaPublicKeyCommand addWithDataSource(byte[] tlv) {
		return new CaPublicKeyCommand(ADD, tlv);
	}

	// An index of -1 makes key leave out the index tag, so the request names the RID alone.
	public static CaPublicKeyCommand clearAll(byte[] rid) {
		return new CaPublicKeyCommand(CLEAR_ALL, key(rid, -1));
	}

	public static CaPublicKeyCommand delete(byte[] rid, int index) {
		return new CaPublicKeyCommand(DELETE, key(rid, index));
	}

	public static CaPublicKeyCommand fetchSpecified(byte[] rid, int index) {
		return new CaPublicKeyCommand(FETCH, key(rid, index));
	}

	// Any negative index leaves out the index tag. Indexes above 255 wrap when cast, so 256 is
	// sent as 0.
	private static byte[] key(byte[] rid, int index) {
		TLVPackage p = ISOUtils.newTlvPackage();
		p.append(TAG_RID, rid);
		if (index >= 0) {
			p.append(TAG_INDEX, new byte[] { (byte) index });
		}
		return p.pack();
	}

	@DataResponse
	public static class Response extends CommandResponse {
		@Component(start = 0, maxlen = 1024, type = BinaryType.class, desc = "公钥参数")
		private byte[] data;

		/**
		 * An empty or missing reply gives null.
		 */
		public CAPublicKey getCaPublicKey() {
			if (data == null || data.length == 0) {
				return null;
			}
			TLVPackage p = ISOUtils.newTlvPackage();
			p.unpack(data);
			byte[] expiry = p.getValue(0xDF05);
			// The index and both algorithm tags are read from their first byte without any
			// presence check, each as a value from 0 to 255. The checksum is passed as it is; the
			// expiry is decoded from ASCII only when present.
			return new CAPublicKey(p.getValue(TAG_INDEX)[0] & 0xFF, p.getValue(0xDF06)[0] & 0xFF,
					p.getValue(0xDF07)[0] & 0xFF, p.getValue(0xDF02), p.getValue(0xDF04), p.getValue(0xDF03),
					expiry == null ? null : new String(expiry, StandardCharsets.US_ASCII));
		}
	}
}
