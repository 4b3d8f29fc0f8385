/*
 * The packing the EMV commands share: the packager that turns start requests and transaction
 * information into bytes and back, and the PBOC encryption settings some commands carry.
 */
package com.newland.me.command.emv;

import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.PBOCEncryConfig;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.module.common.emv.EmvPackager;
import java.nio.charset.StandardCharsets;

final class EmvData {
	static final EmvPackager PACKAGER = ISOUtils.newEmvPackager();

	private EmvData() {
	}

	static EmvTransInfo toTransInfo(byte[] params, EmvTransInfo transInfo) {
		return PACKAGER.unpack(params == null ? new byte[0] : params, EmvTransInfo.class, transInfo);
	}

	/** Cipher tags, plain tags (each a hex tag list), algorithm name and key index. */
	static byte[][] config(PBOCEncryConfig config) {
		return new byte[][] { hexTags(config.getCipherTag()), hexTags(config.getPlainTag()),
				config.getEncryptAlgorithm() == null ? new byte[0]
						: config.getEncryptAlgorithm().getBytes(StandardCharsets.US_ASCII) };
	}

	private static byte[] hexTags(String tags) {
		return tags == null ? new byte[0] : ISOUtils.str2bcd(tags, true);
	}
}
