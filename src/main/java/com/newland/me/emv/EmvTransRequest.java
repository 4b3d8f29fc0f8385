/*
 * Sends EMV transaction start parameters to the device and turns the reply back into transaction
 * information. One shared packager does both the encoding of the request and the decoding of the
 * reply.
 */
package com.newland.me.emv;

import com.newland.me.command.type.BinaryType;
import com.newland.me.module.emv.EmvStartRequest;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.module.common.emv.EmvPackager;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;
import com.newland.mtypex.protocol.UserResponse;

@Packet(cmd = { 0x1C, 0x05 }, response = EmvTransRequest.EmvTransResponse.class)
public class EmvTransRequest extends AbstractCommand {
	// Static so that the request constructor and the nested response use the same packager
	// instance.
	private static EmvPackager packager = ISOUtils.newEmvPackager();

	public EmvTransRequest(EmvStartRequest params) {
		// The packed bytes form the whole request body.
		this.transData = packager.pack(params);
		System.out.println("xx: " + ISOUtils.bcd2str(this.transData, 0, this.transData.length, false));
	}

	@Component(start = 0, maxlen = 1024, type = BinaryType.class, desc = "交易相关数据")
	private byte[] transData;

	@DataResponse
	public static final class EmvTransResponse extends UserResponse {

		@Component(start = 0, maxlen = 1024, type = BinaryType.class, desc = "交易相关数据")
		private byte[] params;

		/**
		 * emv交易信息
		 * 
		 * @return 响应包的交易数据解包填充到emv交易信息对象中
		 */
		public EmvTransInfo toTransInfo(EmvTransInfo transInfo) {
			// Hands the caller's transInfo to the packager as the object to fill from the reply
			// bytes, and returns the packager's result.
			return packager.unpack(params, EmvTransInfo.class, transInfo);
		}
	}
}
