/*
 * Manages the EMV application (AID) parameters held by the device: add, delete, clear, fetch one or
 * fetch all. An AID's parameters travel as a TLV list; a list of AIDs as entries each led by a
 * 2-byte BCD length.
 */
package com.newland.me.command.emv;

import com.newland.me.command.type.BinaryType;
import com.newland.me.command.type.NumericType;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;
import java.util.ArrayList;
import java.util.List;

@Packet(cmd = { 0x1C, 0x01 }, response = AidCommand.Response.class)
public class AidCommand extends AbstractCommand {
	// Values of the one-byte operation field; each factory method picks one of them.
	public static final int ADD = 1;
	public static final int DELETE = 2;
	public static final int CLEAR_ALL = 3;
	public static final int FETCH_ALL = 4;
	public static final int FETCH = 5;

	// Tag for the AID itself; delete and fetchSpecified send a TLV with only this tag.
	public static final int TAG_AID = 0x9F06;

	@Component(start = 0, maxlen = 1, len = 1, type = NumericType.class, desc = "操作")
	private int operation;
	// Parameter bytes that follow the operation byte, up to 1024 of them.
	@Component(start = 1, maxlen = 1024, type = BinaryType.class, desc = "AID参数")
	private byte[] data;

	private AidCommand(int operation, byte[] data) {
		this.operation = operation;
		// A null payload is stored as an empty array, so clearAll and fetchAll send only the
		// operation byte.
		this.data = data == null ? new byte[0] : data;
	}

	public static AidCommand add(AIDConfig aid) {
		return new AidCommand(ADD, pack(aid));
	}

	// Sends the caller's TLV bytes unchanged and skips pack, so the caller chooses the tags.
	public static AidCommand addWithDataSource(byte[] tlv) {
		return new AidCommand(ADD, tlv);
	}

	public static AidCommand delete(byte[] aid) {
		return new AidCommand(DELETE, aidTlv(aid));
	}

	public static AidCommand clearAll() {
		return new AidCommand(CLEAR_ALL, null);
	}

	public static AidCommand fetchAll() {
		return new AidCommand(FETCH_ALL, null);
	}

	public static AidCommand fetchSpecified(byte[] aid) {
		return new AidCommand(FETCH, aidTlv(aid));
	}

	private static byte[] aidTlv(byte[] aid) {
		TLVPackage p = ISOUtils.newTlvPackage();
		p.append(TAG_AID, aid);
		return p.pack();
	}

	// Null values are left out of the TLV rather than sent empty.
	private static void put(TLVPackage p, int tag, byte[] value) {
		if (value != null) {
			p.append(tag, value);
		}
	}

	// Integer values go out as one byte that keeps only the low 8 bits, so 300 would be sent as 44
	// (300 - 256).
	private static void put(TLVPackage p, int tag, Integer value) {
		if (value != null) {
			p.append(tag, new byte[] { (byte) value.intValue() });
		}
	}

	// Uses the same tag for each field as unpack, so a packed config reads back field for field.
	// The one exception is one-byte fields that are absent: they read back as 0, not null.
	static byte[] pack(AIDConfig c) {
		TLVPackage p = ISOUtils.newTlvPackage();
		put(p, TAG_AID, c.getAid());
		put(p, 0xDF01, c.getAppSelectIndicator());
		put(p, 0x9F09, c.getAppVersionNumberTerminal());
		put(p, 0xDF11, c.getTacDefault());
		put(p, 0xDF12, c.getTacOnLine());
		put(p, 0xDF13, c.getTacDenial());
		put(p, 0x9F1B, c.getTerminalFloorLimit());
		put(p, 0xDF15, c.getThresholdValueForBiasedRandomSelection());
		put(p, 0xDF16, c.getMaxTargetPercentageForBiasedRandomSelection());
		put(p, 0xDF17, c.getTargetPercentageForRandomSelection());
		put(p, 0xDF14, c.getDefaultDDOL());
		put(p, 0xDF18, c.getOnLinePinCapability());
		put(p, 0x9F7B, c.getEcTransLimit());
		put(p, 0xDF19, c.getNciccOffLineFloorLimit());
		put(p, 0xDF20, c.getNciccTransLimit());
		put(p, 0xDF21, c.getNciccCVMLimit());
		put(p, 0xDF25, c.getEcCapability());
		put(p, 0xDF26, c.getCoreConfigType());
		put(p, 0x9F1D, c.getRiskManagmentData());
		return p.pack();
	}

	// Reads a one-byte tag as an unsigned value from 0 to 255. A missing or empty tag gives 0, so
	// absence cannot be told apart from zero.
	private static int num(TLVPackage p, int tag) {
		byte[] v = p.getValue(tag);
		return v == null || v.length == 0 ? 0 : v[0] & 0xFF;
	}

	// Byte-array fields receive whatever getValue returns for their tag, including when the tag is
	// absent.
	static AIDConfig unpack(byte[] tlv) {
		TLVPackage p = ISOUtils.newTlvPackage();
		p.unpack(tlv);
		AIDConfig c = new AIDConfig();
		c.setAid(p.getValue(TAG_AID));
		c.setAppSelectIndicator(num(p, 0xDF01));
		c.setAppVersionNumberTerminal(p.getValue(0x9F09));
		c.setTacDefault(p.getValue(0xDF11));
		c.setTacOnLine(p.getValue(0xDF12));
		c.setTacDenial(p.getValue(0xDF13));
		c.setTerminalFloorLimit(p.getValue(0x9F1B));
		c.setThresholdValueForBiasedRandomSelection(p.getValue(0xDF15));
		c.setMaxTargetPercentageForBiasedRandomSelection(num(p, 0xDF16));
		c.setTargetPercentageForRandomSelection(num(p, 0xDF17));
		c.setDefaultDDOL(p.getValue(0xDF14));
		c.setOnLinePinCapability(num(p, 0xDF18));
		c.setEcTransLimit(p.getValue(0x9F7B));
		c.setNciccOffLineFloorLimit(p.getValue(0xDF19));
		c.setNciccTransLimit(p.getValue(0xDF20));
		c.setNciccCVMLimit(p.getValue(0xDF21));
		c.setEcCapability(num(p, 0xDF25));
		c.setCoreConfigType(num(p, 0xDF26));
		c.setRiskManagmentData(p.getValue(0x9F1D));
		return c;
	}

	@DataResponse
	public static class Response extends CommandResponse {
		/**
		 * getAid reads this as one TLV and getAidList as length-prefixed entries; call the one
		 * that matches the operation that was sent.
		 */
		@Component(start = 0, maxlen = 8192, type = BinaryType.class, desc = "AID参数")
		private byte[] data;

		public AIDConfig getAid() {
			// An empty or missing reply gives null rather than an empty config.
			return data == null || data.length == 0 ? null : unpack(data);
		}

		public List<AIDConfig> getAidList() {
			List<AIDConfig> list = new ArrayList<AIDConfig>();
			int off = 0;
			// An entry starts only if its 2 length bytes are present, so a lone trailing byte is
			// ignored.
			while (data != null && off + 2 <= data.length) {
				// Four BCD digits in two bytes: for example, 0x01 0x23 gives a length of 123.
				int len = ISOUtils.bcdToInt(data, off, 4, true);
				byte[] entry = new byte[len];
				// The length is not checked against the bytes that remain; if it runs past the
				// end, arraycopy throws IndexOutOfBoundsException.
				System.arraycopy(data, off + 2, entry, 0, len);
				list.add(unpack(entry));
				// Steps over the 2 length bytes plus the entry; for example, entries of 30 and 40
				// bytes end at offsets 32 and 74.
				off += 2 + len;
			}
			return list;
		}
	}
}
