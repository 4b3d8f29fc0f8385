/*
 * Asks the device to show a prompt and collect typed input, then reads back the pressed function
 * key and the entered text. The constructor only copies its arguments into the annotated fields,
 * which are encoded in start order. The response decodes the text as GBK and offers it as plain
 * text, a decimal number or an amount.
 */
package com.newland.me.input;

import com.newland.me.command.type.BinaryType;
import com.newland.me.command.type.ByteType;
import com.newland.me.command.type.DisplayType;
import com.newland.me.command.type.NumericType;
import com.newland.me.command.type.StringType;
import com.newland.me.protocol.KeyInputResult;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.module.common.lcd.DispType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.message.Request;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;
import com.newland.mtypex.protocol.UserResponse;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;

@Packet(cmd = { -79, 3 }, response = InputRequest.InputResult.class)
public class InputRequest extends AbstractCommand {

	public InputRequest(int timeOut, int mode, int minLength, int maxLen,
			DispType dispType, String title, String content) {
		super();
		this.timeOut = timeOut;
		this.mode = mode;
		this.minLength = minLength;
		this.maxLen = maxLen;
		this.dispType = dispType;
		this.title = title;
		this.content = content;
	}

	// Takes four bytes on the wire, unlike the one-byte numeric fields that follow.
	@Component(start = 0, type = NumericType.class, maxlen = 4, len = 4, desc = "超时时间")
	private int timeOut;

	// Named values for mode; the constructor does not check that mode is one of them.
	public static final int INPUT_MODE_1 = 1;
	public static final int INPUT_MODE_2 = 2;
	public static final int INPUT_MODE_3 = 3;
	public static final int INPUT_MODE_4 = 4;

	@Component(start = 1, type = NumericType.class, desc = "数据输入格式", maxlen = 1, len = 1)
	private int mode;

	@Component(start = 2, type = NumericType.class, desc = "字符输入最小长度", maxlen = 1, len = 1)
	private int minLength;

	@Component(start = 3, type = NumericType.class, desc = "字符输入最大长度", maxlen = 1, len = 1)
	private int maxLen;

	@Component(start = 4, type = DisplayType.class, desc = "首行显示内容格式", maxlen = 1, len = 1)
	private DispType dispType;

	@Component(start = 5, maxlen = 20, type = StringType.class, desc = "首行显示内容")
	private String title;

	@Component(start = 6, maxlen = 512, type = StringType.class, desc = "其余显示内容")
	private String content;

	@DataResponse
	public static class InputResult extends UserResponse {

		@Component(start = 0, type = ByteType.class, maxlen = 1, len = 1, desc = "返回的功能键")
		private byte keyCode;

		@Component(start = 2, type = BinaryType.class, maxlen = 512, desc = "字符内容")
		private byte[] data;

		public byte getKeyCode() {
			return keyCode;
		}

		/**
		 * 以分为单位
		 */
		public BigDecimal getAmount() {
			// The text counts minor units: "1234" gives 12.34 and "5" gives 0.05. Dividing by 100
			// always terminates, and setScale(2) fixes two decimal places. A non-numeric text
			// makes BigDecimal throw NumberFormatException.
			return this.getText() == null ? null : new BigDecimal(this
					.getText()).divide(new BigDecimal("100")).setScale(2);
		}

		public BigDecimal getDecimalValue() {
			String textValue = getText();
			return textValue == null ? null : new BigDecimal(textValue);
		}

		/**
		 * Returns null when no data came back; a missing GBK charset becomes a DeviceRTException
		 * with code -100.
		 */
		public String getText() {
			String textValue = null;
			if (this.data != null) {
				try {
					textValue = new String(data, "gbk");
				} catch (UnsupportedEncodingException e) {
					throw new DeviceRTException(-100,"encoding failed!",e);
				}
			}
			return textValue;
		}

	}

	// Gives the framework a KeyInputResult as the hook object of this request.
	@Override
	public Request createRequest() {
		return new KeyInputResult();
	}
}
