/*
 * Has the device work out a MAC over data it builds itself from a TLV list of (offset, length)
 * pairs, with a working key, algorithm and initial vector; the reply is the MAC.
 */
package com.newland.me.input;

import com.newland.me.command.pin.CalcMacCommand;
import com.newland.me.command.type.BinaryType;
import com.newland.me.command.type.NumericType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.message.CommandDefine;
import com.newland.mtypex.message.MessageField;

@CommandDefine(code = { (byte) 0xB1, 0x05 }, response = CalcMacCommand.MacCalcResult.class)
public class MacCalcRequest extends AbstractCommand {
	@MessageField(description = "MAC算法", index = 0, maxLength = 1, fixedLength = 1, codec = NumericType.class)
	private int algorithm;
	@MessageField(description = "密钥索引", index = 1, maxLength = 1, fixedLength = 1, codec = NumericType.class)
	private int keyIndex;
	@MessageField(description = "外部工作密钥", index = 2, maxLength = 24, codec = BinaryType.class)
	private byte[] workingKey;
	@MessageField(description = "初始向量", index = 3, maxLength = 16, codec = BinaryType.class)
	private byte[] initVector;
	@MessageField(description = "数据", index = 4, maxLength = 512, codec = BinaryType.class)
	private byte[] tlv;

	public MacCalcRequest(MacAlgorithm algorithm, WorkingKey key, byte[] initVector, byte[] tlv) {
		this.algorithm = algorithm.ordinal();
		this.keyIndex = key.getIndex();
		this.workingKey = key.isUsingOutWK() ? key.getWk() : new byte[0];
		this.initVector = initVector == null ? new byte[0] : initVector;
		this.tlv = tlv;
	}
}
