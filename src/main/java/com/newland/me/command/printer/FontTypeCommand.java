/*
 * Sets the printer's font for a kind of characters and a scope.
 */
package com.newland.me.command.printer;

import com.newland.me.command.type.NumericType;
import com.newland.mtype.module.common.printer.FontSettingScope;
import com.newland.mtype.module.common.printer.FontType;
import com.newland.mtype.module.common.printer.LiteralType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

/**
 * Command 1F 04. Its three one-byte fields are sent in the order character kind, scope, font, and
 * the reply declares no fields.
 */
@Packet(cmd = { 0x1F, 0x04 }, response = FontTypeCommand.Response.class)
public class FontTypeCommand extends AbstractCommand {
	@Component(start = 0, maxlen = 1, len = 1, type = NumericType.class, desc = "字符类型")
	private int literalType;
	@Component(start = 1, maxlen = 1, len = 1, type = NumericType.class, desc = "作用范围")
	private int scope;
	@Component(start = 2, maxlen = 1, len = 1, type = NumericType.class, desc = "字体")
	private int fontType;

	// Each argument goes out as its enum ordinal, so reordering the constants of LiteralType,
	// FontSettingScope or FontType changes what the printer receives. A null argument throws
	// NullPointerException here.
	public FontTypeCommand(LiteralType literalType, FontSettingScope scope, FontType fontType) {
		this.literalType = literalType.ordinal();
		this.scope = scope.ordinal();
		this.fontType = fontType.ordinal();
	}

	@DataResponse
	public static class Response extends CommandResponse {
	}
}
