/*
 * Sends a keyboard-entry command to the device and turns its reply into key code, text and number
 * values. The constructor takes the timeout, entry mode, length limits, display format, title,
 * content and tag. These become the request fields numbered 0–7. The device's reply is read into
 * the nested KeyboardInputResult, which holds the returned key byte and the raw entered bytes.
 * Every accessor in that result derives its value from the raw bytes through getContent, so they
 * all return null when no data came back.
 */
package com.newland.me.input;

import com.newland.me.protocol.KeyInputResult;
import com.newland.me.command.type.BinaryType;
import com.newland.me.command.type.ByteType;
import com.newland.me.command.type.DisplayType;
import com.newland.me.command.type.NumericType;
import com.newland.me.command.type.StringType;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.module.common.lcd.DispType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.message.CommandDefine;
import com.newland.mtypex.message.CommandResponse;
import com.newland.mtypex.message.MessageField;
import com.newland.mtypex.message.Request;
import com.newland.mtypex.message.ResponseEntity;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;

@CommandDefine(code = { (byte) 0xb1, 0x04 }, response = KeyboardInputRequest.KeyboardInputResult.class)
public class KeyboardInputRequest extends AbstractCommand {

    public static final int MODE_NUMERIC = 1;
    public static final int MODE_ALPHA = 2;
    public static final int MODE_PASSWORD = 3;

    // The index values 0–7 give each field's position in the command. Only timeOut is a four-byte
    // Int32; mode and both length limits take one byte each. The title is capped at 20 and the
    // content at 512.
    @MessageField(description = "超时时间", index = 0, maxLength = 4, fixedLength = 4, codec = NumericType.class)
    private int timeOut;
    @MessageField(description = "数据输入格式", index = 1, maxLength = 1, fixedLength = 1, codec = NumericType.class)
    private int mode;
    @MessageField(description = "字符输入最小长度", index = 2, maxLength = 1, fixedLength = 1, codec = NumericType.class)
    private int minLength;
    @MessageField(description = "字符输入最大长度", index = 3, maxLength = 1, fixedLength = 1, codec = NumericType.class)
    private int maxLen;
    @MessageField(description = "首行显示内容格式", index = 4, maxLength = 1, fixedLength = 1, codec = DisplayType.class)
    private DispType dispType;
    @MessageField(description = "首行显示内容", index = 5, maxLength = 20, codec = StringType.class)
    private String title;
    @MessageField(description = "其余显示内容", index = 6, maxLength = 512, codec = StringType.class)
    private String content;
    @MessageField(description = "设备内部保存的标签值", index = 7, maxLength = 3, codec = BinaryType.class)
    private byte[] tag;

    // Stores every argument unchanged. It does not check that minLength is at most maxLen or that
    // mode is one of the MODE_ constants.
    public KeyboardInputRequest(int timeOut, int mode, int minLength, int maxLen, DispType dispType, String title,
            String content, byte[] tag) {
        this.timeOut = timeOut;
        this.mode = mode;
        this.minLength = minLength;
        this.maxLen = maxLen;
        this.dispType = dispType;
        this.title = title;
        this.content = content;
        this.tag = tag;
    }

    @Override
    public Request createRequest() {
        return new KeyInputResult();
    }

    @ResponseEntity
    public static class KeyboardInputResult extends CommandResponse {
        /**
         * Field 0 of the reply is the single function-key byte the device returns. Field 1 is the
         * entered characters, up to 512 bytes.
         */
        @MessageField(description = "返回的功能键", index = 0, maxLength = 1, fixedLength = 1, codec = ByteType.class)
        private byte keyCode;
        @MessageField(description = "字符内容", index = 1, maxLength = 512, codec = BinaryType.class)
        private byte[] data;

        public byte getKeyCode() {
			return keyCode;
		}

		/**
		 * 输入内容除以100并保留两位小数
		 */
		public BigDecimal getAmount() {
            // The entered digits are read as a count of hundredths. For example, "1234" becomes
            // 1234 / 100 = 12.34 with scale 2. Text that is not a number throws
            // NumberFormatException. Input with a fraction, such as "1234.5", gives 12.345, and
            // setScale(2) without a rounding mode then throws ArithmeticException.
            return this.getContent() == null ? null : new BigDecimal(this.getContent()).divide(new BigDecimal("100")).setScale(2);
        }

        public BigDecimal getNumericValue() {
            String integer = this.getContent();
            // Parses the full entered text as a BigDecimal with no scaling. "1234" stays 1234, and
            // non-numeric text throws NumberFormatException.
            return integer == null ? null : new BigDecimal(integer);
        }

        public String getContent() {
            if (data == null)
                return null;
            try {
                // The bytes are decoded as GBK on every call, so each call builds a new String. If
                // the platform lacks that charset, the checked exception is wrapped in
                // DeviceRTException with code -100.
                return new String(data, "gbk");
            } catch (UnsupportedEncodingException e) {
                throw new DeviceRTException(-100, "encoding failed!", e);
            }
        }
    }
}
