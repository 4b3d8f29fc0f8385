/*
 * Builds a request that asks the device for the parameters named by a list of integer tags, and
 * reads the reply back as a TLV package.
 */
package com.newland.me.update;

import com.newland.me.command.type.BinaryType;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;
import com.newland.mtypex.protocol.UserResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

@Packet(cmd = { 0x1D, 0x07 }, response = ParamsPacket.ParamsResponse.class)
public class ParamsPacket extends AbstractCommand {
	@Component(start = 0, maxlen = 1024, type = BinaryType.class, desc = "参数类型")
	private byte[] params;

	public ParamsPacket(int[] tags) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Each tag is packed into three bytes in input order, so two tags give six bytes and no
		// tags give an empty body.
		for (int tag : tags) {
			byte[] bs = ISOUtils.packIntToBytes(tag, 3, true);
			// ByteArrayOutputStream never fails on write, so the empty catch only meets the
			// checked signature of the inherited write method.
			try {
				bos.write(bs);
			} catch (IOException e) {
			}
		}

		this.params = bos.toByteArray();
	}

	@DataResponse
	public static class ParamsResponse extends UserResponse {
		@Component(start = 0, maxlen = 1024, type = BinaryType.class, desc = "参数数据内容")
		private byte[] paramsContent;

		public TLVPackage getTlvPackage() {
			TLVPackage tp = ISOUtils.newTlvPackage();
			// With no reply content the caller gets an empty package instead of null.
			if(null != this.paramsContent) {
				tp.unpack(this.paramsContent);
			}
			return tp;
		}
	}
}
