/*
 * Sets the device's clock, as BCD yyyyMMddHHmmss.
 */
package com.newland.me.command.device;

import com.newland.me.command.type.BinaryType;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@Packet(cmd = { 0x11, 0x07 }, response = SetDeviceDate.Response.class)
public class SetDeviceDate extends AbstractCommand {
	// Seven bytes hold the fourteen digits of yyyyMMddHHmmss, packed two digits per byte.
	@Component(start = 0, maxlen = 7, len = 7, type = BinaryType.class, desc = "日期时间")
	private byte[] dateTime;

	public SetDeviceDate(Date date) {
		// Locale.US keeps the digits in ASCII whatever the default locale is. SimpleDateFormat
		// formats in the JVM's default time zone, so that zone sets the clock.
		this.dateTime = ISOUtils.str2bcd(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(date), true);
	}

	// The reply has no data fields of its own.
	@DataResponse
	public static class Response extends CommandResponse {
	}
}
