/*
 * As QpbocCommand, with the PBOC encryption settings.
 */
package com.newland.me.command.emv;

import com.newland.me.module.emv.QpbocTransBuilder;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.PBOCEncryConfig;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

/**
 * Command code 0x1C 0x0C, where the plain QPBOC command uses 0x1C 0x0B.
 */
@Packet(cmd = { 0x1C, 0x0C }, response = QpbocWithConfigCommand.Response.class)
public class QpbocWithConfigCommand extends ConfiguredEmvRequest {

	public QpbocWithConfigCommand(QpbocTransBuilder builder, PBOCEncryConfig config) {
		// Takes its transaction bytes from QpbocCommand.pack, so both commands carry the same
		// transaction layout; the superclass adds the encryption fields alongside.
		super(QpbocCommand.pack(builder), config);
	}

	@DataResponse
	public static class Response extends TransResponse {
		/**
		 * Passes null as the object to fill, the same way QpbocCommand's reply does.
		 */
		public EmvTransInfo getTransInfo() {
			return getTransInfo(null);
		}
	}
}
