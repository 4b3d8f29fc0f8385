/*
 * Keyboard entry on the device (the same command as InputRequest, replying in the keyboard
 * module's reply type): the device shows two lines and reads an amount (mode 1), a number (2), a
 * string (3) or a password (4) within the given length limits. The reply gives the key that ended
 * the entry (6: cancel) and the text keyed.
 */
package com.newland.me.cmd.keyboard;

import com.newland.me.command.type.BinaryType;
import com.newland.me.command.type.DisplayType;
import com.newland.me.command.type.NumericType;
import com.newland.me.command.type.StringType;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.module.common.lcd.DispType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;

@Packet(cmd = { (byte) 0xB1, 0x03 }, response = CmdInputData.InputResponse.class)
public class CmdInputData extends AbstractCommand {
	@Component(start = 0, maxlen = 4, len = 4, type = NumericType.class, desc = "超时时间")
	private int timeout;
	@Component(start = 1, maxlen = 1, len = 1, type = NumericType.class, desc = "数据输入格式")
	private int mode;
	@Component(start = 2, maxlen = 1, len = 1, type = NumericType.class, desc = "字符输入最小长度")
	private int minLength;
	@Component(start = 3, maxlen = 1, len = 1, type = NumericType.class, desc = "字符输入最大长度")
	private int maxLength;
	@Component(start = 4, maxlen = 1, len = 1, type = DisplayType.class, desc = "首行显示内容格式")
	private DispType dispType;
	@Component(start = 5, maxlen = 20, type = StringType.class, desc = "首行显示内容")
	private String title;
	@Component(start = 6, maxlen = 512, type = StringType.class, desc = "其余显示内容")
	private String content;

	public CmdInputData(int timeout, int mode, int minLength, int maxLength, DispType dispType, String title,
			String content) {
		this.timeout = timeout;
		this.mode = mode;
		this.minLength = minLength;
		this.maxLength = maxLength;
		this.dispType = dispType;
		this.title = title;
		this.content = content;
	}

	@DataResponse
	public static class InputResponse extends CommandResponse {
		@Component(start = 0, maxlen = 1, len = 1, type = NumericType.class, desc = "返回的功能键")
		private int resultCode;
		@Component(start = 1, maxlen = 512, type = BinaryType.class, desc = "字符内容")
		private byte[] data;

		public int getResultCode() {
			return resultCode;
		}

		public String getInputString() {
			try {
				return data == null ? null : new String(data, "GBK");
			} catch (UnsupportedEncodingException e) {
				throw new DeviceRTException(-100, "encoding failed!", e);
			}
		}

		public BigDecimal getNumber() {
			String text = getInputString();
			return text == null ? null : new BigDecimal(text);
		}

		/** The amount keyed, in cents on the wire. */
		public BigDecimal getAmount() {
			BigDecimal number = getNumber();
			return number == null ? null : number.movePointLeft(2).setScale(2);
		}
	}
}
