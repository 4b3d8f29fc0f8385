/*
 * Feeds the paper by a height, in the given unit.
 */
package com.newland.me.command.printer;

import com.newland.me.command.type.NumericType;
import com.newland.mtype.module.common.printer.ThrowType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

/**
 * Command 1F 06: a one-byte feed unit taken from the ThrowType ordinal, followed by a two-byte
 * height.
 */
@Packet(cmd = { 0x1F, 0x06 }, response = PaperThrowCommand.Response.class)
public class PaperThrowCommand extends AbstractCommand {
	@Component(start = 0, maxlen = 1, len = 1, type = NumericType.class, desc = "走纸方式")
	private int throwType;
	// Given two bytes, while the unit field has one, which leaves room for larger heights.
	@Component(start = 1, maxlen = 2, len = 2, type = NumericType.class, desc = "走纸高度")
	private int height;

	public PaperThrowCommand(ThrowType throwType, int height) {
		this.throwType = throwType.ordinal();
		this.height = height;
	}

	@DataResponse
	public static class Response extends CommandResponse {
	}
}
