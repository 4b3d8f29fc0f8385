/*
 * As SecondIssuanceCommand, with the PBOC encryption settings.
 */
package com.newland.me.command.emv;

import com.newland.mtype.module.common.emv.PBOCEncryConfig;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

/**
 * Command code 0x1C 0x0A.
 */
@Packet(cmd = { 0x1C, 0x0A }, response = SecondIssuanceWithConfigCommand.Response.class)
public class SecondIssuanceWithConfigCommand extends ConfiguredEmvRequest {

	public SecondIssuanceWithConfigCommand(SecondIssuanceRequest request, PBOCEncryConfig config) {
		// Sends the same TLV as SecondIssuanceCommand, with the encryption fields from
		// ConfiguredEmvRequest alongside it.
		super(SecondIssuanceCommand.pack(request), config);
	}

	// Adds nothing of its own; getTransInfo(EmvTransInfo) comes from TransResponse.
	@DataResponse
	public static class Response extends TransResponse {}
}
