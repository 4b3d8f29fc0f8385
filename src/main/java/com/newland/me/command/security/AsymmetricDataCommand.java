/*
 * Has the device make asymmetric key data (a signature or key pair) of a kind, use and key length.
 */
package com.newland.me.command.security;

import com.newland.me.command.type.BinaryType;
import com.newland.me.command.type.ByteType;
import com.newland.me.command.Codes;
import com.newland.me.command.type.NumericType;
import com.newland.mtype.module.common.security.AuthenticationResult;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

/**
 * Command 1B 04. The reply gives a result code followed by two byte blocks of up to 1024 bytes
 * each.
 */
@Packet(cmd = { 0x1B, 0x04 }, response = AsymmetricDataCommand.AsymmetricDataResponse.class)
public class AsymmetricDataCommand extends AbstractCommand {
	// A raw byte chosen by the caller, whereas signType and dataUsage are plain ints.
	@Component(start = 0, maxlen = 1, len = 1, type = ByteType.class, desc = "操作")
	private byte operation;
	@Component(start = 1, maxlen = 1, len = 1, type = NumericType.class, desc = "签名类型")
	private int signType;
	@Component(start = 2, maxlen = 1, len = 1, type = NumericType.class, desc = "数据用途")
	private int dataUsage;
	// Two bytes wide, so key lengths larger than one byte can hold, such as 1024 or 2048, can be
	// sent.
	@Component(start = 3, maxlen = 2, len = 2, type = NumericType.class, desc = "密钥长度")
	private int keyLength;

	// All four values are stored as given; none is checked here or mapped from an enum.
	public AsymmetricDataCommand(byte operation, int signType, int dataUsage, int keyLength) {
		this.operation = operation;
		this.signType = signType;
		this.dataUsage = dataUsage;
		this.keyLength = keyLength;
	}

	@DataResponse
	public static class AsymmetricDataResponse extends CommandResponse {
		@Component(start = 0, maxlen = 1, len = 1, type = NumericType.class, desc = "结果")
		private int resultCode;
		@Component(start = 1, maxlen = 1024, type = BinaryType.class, desc = "数据")
		private byte[] data;
		@Component(start = 2, maxlen = 1024, type = BinaryType.class, desc = "附加数据")
		private byte[] additionalData;

		/**
		 * Uses the same AuthenticationResult.ResultCode as AuthenticationCommand, mapping the raw
		 * number through Codes.of.
		 */
		public AuthenticationResult.ResultCode getResultCode() {
			return Codes.of(AuthenticationResult.ResultCode.class, resultCode);
		}

		public byte[] getData() {
			return data;
		}

		public byte[] getAdditionalData() {
			return additionalData;
		}
	}
}
