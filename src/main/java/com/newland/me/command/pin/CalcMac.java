/*
 * Has the PIN pad work out a MAC over data with a working key. Data longer than one block is sent
 * in several commands, each saying whether it is the only, first, next or last block; the reply
 * of the last gives the MAC and, for DUKPT keys, the KSN.
 */
package com.newland.me.command.pin;

import com.newland.me.command.type.BinaryType;
import com.newland.me.command.type.NumericType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

@Packet(cmd = { 0x1A, 0x04 }, response = CalcMac.Response.class)
public class CalcMac extends AbstractCommand {
	public enum Action {
		ONLY_BLOCK, FIRST_BLOCK, NEXT_BLOCK, LAST_BLOCK
	}

	@Component(start = 0, maxlen = 1, len = 1, type = NumericType.class, desc = "分包标识")
	private int action;
	@Component(start = 1, maxlen = 1, len = 1, type = NumericType.class, desc = "MAC算法")
	private int algorithm;
	@Component(start = 2, maxlen = 1, len = 1, type = NumericType.class, desc = "密钥管理方式")
	private int manageType;
	@Component(start = 3, maxlen = 1, len = 1, type = NumericType.class, desc = "密钥索引")
	private int keyIndex;
	@Component(start = 4, maxlen = 24, type = BinaryType.class, desc = "外部工作密钥")
	private byte[] workingKey;
	@Component(start = 5, maxlen = 1024, type = BinaryType.class, desc = "数据")
	private byte[] input;

	public CalcMac(MacAlgorithm algorithm, WorkingKey key, byte[] input) {
		this(Action.ONLY_BLOCK, algorithm, null, key, input);
	}

	public CalcMac(MacAlgorithm algorithm, PinManageType type, WorkingKey key, byte[] input) {
		this(Action.ONLY_BLOCK, algorithm, type, key, input);
	}

	public CalcMac(Action action, MacAlgorithm algorithm, PinManageType type, WorkingKey key, byte[] input) {
		this.action = action.ordinal();
		this.algorithm = algorithm.ordinal();
		this.manageType = type == null ? 0 : type.ordinal();
		this.keyIndex = key.getIndex();
		this.workingKey = key.isUsingOutWK() ? key.getWk() : new byte[0];
		this.input = input;
	}

	@DataResponse
	public static class Response extends CommandResponse {
		@Component(start = 0, maxlen = 32, type = BinaryType.class, desc = "MAC")
		private byte[] mac;
		@Component(start = 1, maxlen = 10, type = BinaryType.class, desc = "KSN")
		private byte[] ksn;

		public byte[] getMac() {
			return mac;
		}

		public byte[] getKsn() {
			return ksn;
		}
	}
}
