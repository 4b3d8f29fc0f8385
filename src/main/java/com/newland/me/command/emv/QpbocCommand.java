/*
 * Runs a quick-PBOC (contactless) transaction in one command; the reply is its transaction information.
 */
package com.newland.me.command.emv;

import com.newland.me.command.type.BinaryType;
import com.newland.me.module.emv.QpbocTransBuilder;
import com.newland.mtype.util.ISOUtils;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

@Packet(cmd = { 0x1C, 0x0B }, response = QpbocCommand.Response.class)
public class QpbocCommand extends AbstractCommand {
	@Component(start = 0, maxlen = 2048, type = BinaryType.class, desc = "交易相关数据")
	private byte[] transData;

	public QpbocCommand(QpbocTransBuilder builder) {
		this.transData = pack(builder);
	}

	/**
	 * Card type, sub terminal type, then amount, other amount, required tags, online PIN payload
	 * and flow control, each led by a 2-byte BCD length.
	 */
	static byte[] pack(QpbocTransBuilder b) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(b.getCardType());
		out.write(b.getSubTrmnlType());
		try {
			for (byte[] v : new byte[][] { b.getAmount().getBytes("GBK"), b.getOtherAmount().getBytes("GBK"),
					b.getRequiredTags(), b.getOnlinePinPayload(), b.getFlowControl() }) {
				out.write(ISOUtils.intToBCD(v.length, 4, true));
				out.write(v);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	@DataResponse
	public static class Response extends CommandResponse {
		@Component(start = 0, maxlen = 4096, type = BinaryType.class, desc = "交易相关数据")
		private byte[] params;

		public EmvTransInfo getTransInfo() {
			return EmvData.toTransInfo(params, null);
		}
	}
}
