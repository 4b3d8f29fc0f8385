/*
 * One step of the two-way authentication between host and device: the device checks the host's data and answers with its own.
 */
package com.newland.me.command.security;

import com.newland.me.command.type.BinaryType;
import com.newland.me.command.Codes;
import com.newland.me.command.type.NumericType;
import com.newland.mtype.module.common.security.AuthDataMode;
import com.newland.mtype.module.common.security.AuthenticationResult;
import com.newland.mtype.module.common.security.AuthenticationType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

/**
 * Command 1B 03; the reply is read as AuthenticationResponse.
 */
@Packet(cmd = { 0x1B, 0x03 }, response = AuthenticationCommand.AuthenticationResponse.class)
public class AuthenticationCommand extends AbstractCommand {
	@Component(start = 0, maxlen = 1, len = 1, type = NumericType.class, desc = "认证类型")
	private int type;
	@Component(start = 1, maxlen = 1, len = 1, type = NumericType.class, desc = "数据模式")
	private int mode;
	@Component(start = 2, maxlen = 1, len = 1, type = NumericType.class, desc = "数据索引")
	private int authDataIndex;
	// The caller supplies this length separately and the constructor does not derive it from
	// authData, so the caller keeps the two in step, for example 16 for a 16-byte authData.
	@Component(start = 3, maxlen = 2, len = 2, type = NumericType.class, desc = "数据长度")
	private int dataLen;
	@Component(start = 4, maxlen = 512, type = BinaryType.class, desc = "认证数据")
	private byte[] authData;
	@Component(start = 5, maxlen = 64, type = BinaryType.class, desc = "随机数")
	private byte[] randomData;
	@Component(start = 6, maxlen = 64, type = BinaryType.class, desc = "会话密钥")
	private byte[] sessionKey;

	// The type and mode go out as enum ordinals. Each null byte array becomes an empty one, so a
	// step that has no random number or session key can pass null for it.
	public AuthenticationCommand(AuthenticationType type, AuthDataMode mode, int authDataIndex, int dataLen,
			byte[] authData, byte[] randomData, byte[] sessionKey) {
		this.type = type.ordinal();
		this.mode = mode.ordinal();
		this.authDataIndex = authDataIndex;
		this.dataLen = dataLen;
		this.authData = authData == null ? new byte[0] : authData;
		this.randomData = randomData == null ? new byte[0] : randomData;
		this.sessionKey = sessionKey == null ? new byte[0] : sessionKey;
	}

	@DataResponse
	public static class AuthenticationResponse extends CommandResponse {
		@Component(start = 0, maxlen = 1, len = 1, type = NumericType.class, desc = "结果")
		private int resultCode;
		/**
		 * Up to 512 bytes of the device's own data, for the host to check in turn.
		 */
		@Component(start = 1, maxlen = 512, type = BinaryType.class, desc = "数据")
		private byte[] data;

		/**
		 * Maps the raw number through Codes.of to the same result enum that AsymmetricDataCommand
		 * uses.
		 */
		public AuthenticationResult.ResultCode getResultCode() {
			return Codes.of(AuthenticationResult.ResultCode.class, resultCode);
		}

		public byte[] getData() {
			return data;
		}
	}
}
