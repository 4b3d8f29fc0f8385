/*
 * Asks the device for the values of the given EMV tags of the current transaction.
 */
package com.newland.me.command.emv;

import com.newland.me.command.type.BinaryType;
import com.newland.mtype.module.common.emv.EmvCardInfo;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

@Packet(cmd = { 0x1C, 0x06 }, response = QueryTransInfoCommand.Response.class)
public class QueryTransInfoCommand extends AbstractCommand {
	@Component(start = 0, maxlen = 2048, type = BinaryType.class, desc = "交易相关数据")
	private byte[] transData;

	// The tag bytes are stored as given, with no encoding step, so the caller supplies them ready
	// to send.
	public QueryTransInfoCommand(byte[] tags) {
		this.transData = tags;
	}

	@DataResponse
	public static class Response extends CommandResponse {
		@Component(start = 0, maxlen = 4096, type = BinaryType.class, desc = "交易相关数据")
		private byte[] params;

		/**
		 * Hands the reply bytes and transInfo to the shared EMV packager, which reads the reply
		 * into transInfo.
		 */
		public EmvTransInfo getTransInfo(EmvTransInfo transInfo) {
			return EmvData.toTransInfo(params, transInfo);
		}

		/**
		 * Reads the reply with no object to fill. It keeps only four values: card number,
		 * interface device serial number, card sequence number and expiration date.
		 */
		public EmvCardInfo getCardInfo() {
			EmvTransInfo info = getTransInfo(null);
			return new EmvCardInfo(info.getCardNo(), info.getInterface_device_serial_number(),
					info.getCardSequenceNumber(), info.getCardExpirationDate());
		}
	}
}
