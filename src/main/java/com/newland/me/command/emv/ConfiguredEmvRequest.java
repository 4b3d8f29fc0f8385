/*
 * An EMV command with the PBOC encryption settings: which tags the reply carries enciphered, which in
 * plain, by which algorithm and key. StartEmv, SecondIssuance and Qpboc send it with their own codes.
 */
package com.newland.me.command.emv;

import com.newland.me.command.type.BinaryType;
import com.newland.me.command.type.NumericType;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.PBOCEncryConfig;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.Component;

abstract class ConfiguredEmvRequest extends AbstractCommand {
	@Component(start = 0, maxlen = 2048, type = BinaryType.class, desc = "交易相关数据")
	private byte[] transData;
	@Component(start = 1, maxlen = 256, type = BinaryType.class, desc = "密文TAG")
	private byte[] cipherTag;
	@Component(start = 2, maxlen = 256, type = BinaryType.class, desc = "明文TAG")
	private byte[] plainTag;
	@Component(start = 3, maxlen = 32, type = BinaryType.class, desc = "加密算法")
	private byte[] algorithm;
	@Component(start = 4, maxlen = 1, len = 1, type = NumericType.class, desc = "密钥索引")
	private int keyIndex;

	ConfiguredEmvRequest(byte[] transData, PBOCEncryConfig config) {
		this.transData = transData;
		byte[][] cfg = EmvData.config(config);
		this.cipherTag = cfg[0];
		this.plainTag = cfg[1];
		this.algorithm = cfg[2];
		this.keyIndex = config.getKeyIndex();
	}

	/** The reply: the transaction data, read into an EmvTransInfo. */
	static class TransResponse extends CommandResponse {
		@Component(start = 0, maxlen = 4096, type = BinaryType.class, desc = "交易相关数据")
		private byte[] params;

		public EmvTransInfo getTransInfo(EmvTransInfo transInfo) {
			return EmvData.toTransInfo(params, transInfo);
		}
	}
}
