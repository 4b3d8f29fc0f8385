/*
 * Hands the host's answer to the device's EMV kernel after an online request (second issuance):
 * authorisation code, response code, issuer authentication data and scripts, as TLV. The reply is
 * the transaction information after the kernel's final decision.
 */
package com.newland.me.command.emv;

import com.newland.me.command.type.BinaryType;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;
import java.nio.charset.StandardCharsets;

/**
 * Command code 0x1C 0x08; the configured variant sends the same TLV under 0x1C 0x0A.
 */
@Packet(cmd = { 0x1C, 0x08 }, response = SecondIssuanceCommand.Response.class)
public class SecondIssuanceCommand extends AbstractCommand {
	@Component(start = 0, maxlen = 2048, type = BinaryType.class, desc = "交易相关数据")
	private byte[] transData;

	public SecondIssuanceCommand(SecondIssuanceRequest request) {
		this.transData = pack(request);
	}

	// Appends 0x8A first, then 0x89, 0x91, 0x71 and 0x72, skipping each one that is null. If all
	// are null, the result is an empty TLV list packed.
	static byte[] pack(SecondIssuanceRequest request) {
		TLVPackage p = ISOUtils.newTlvPackage();
		if (request.getAuthorisationResponseCode() != null) {
			// The response code string is sent as ASCII, so "00" goes out as bytes 0x30 0x30.
			p.append(0x8A, request.getAuthorisationResponseCode().getBytes(StandardCharsets.US_ASCII));
		}
		byte[][] values = { request.getAuthorisationCode(), request.getIssuerAuthenticationData(),
				request.getIssuerScriptTemplate1(), request.getIssuerScriptTemplate2() };
		// tags[i] pairs with values[i], so both arrays must keep the same order and length.
		int[] tags = { 0x89, 0x91, 0x71, 0x72 };
		for (int i = 0; i < tags.length; i++) {
			if (values[i] != null) {
				p.append(tags[i], values[i]);
			}
		}
		return p.pack();
	}

	@DataResponse
	public static class Response extends CommandResponse {
		@Component(start = 0, maxlen = 4096, type = BinaryType.class, desc = "交易相关数据")
		private byte[] params;

		/**
		 * Reads the kernel's reply through the shared packager, passing transInfo through as the
		 * object to fill.
		 */
		public EmvTransInfo getTransInfo(EmvTransInfo transInfo) {
			return EmvData.toTransInfo(params, transInfo);
		}
	}
}
