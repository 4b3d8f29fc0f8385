/*
 * Runs one step of the device's EMV kernel (the step code is in the start request); the reply is the transaction information after that step.
 */
package com.newland.me.command.emv;

import com.newland.me.command.type.BinaryType;
import com.newland.me.module.emv.EmvStartRequest;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

@Packet(cmd = { 0x1C, 0x05 }, response = StartEmvCommand.Response.class)
public class StartEmvCommand extends AbstractCommand {
	@Component(start = 0, maxlen = 2048, type = BinaryType.class, desc = "交易相关数据")
	private byte[] transData;

	public StartEmvCommand(EmvStartRequest request) {
		this.transData = EmvData.PACKAGER.pack(request);
	}

	@DataResponse
	public static class Response extends CommandResponse {
		@Component(start = 0, maxlen = 4096, type = BinaryType.class, desc = "交易相关数据")
		private byte[] params;

		public EmvTransInfo getTransInfo(EmvTransInfo transInfo) {
			return EmvData.toTransInfo(params, transInfo);
		}
	}
}
