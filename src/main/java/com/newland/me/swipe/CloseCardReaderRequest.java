/*
 * Closes the card readers the device has open; the reply carries no fields.
 */
package com.newland.me.swipe;

import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;
import com.newland.mtypex.protocol.UserResponse;

@Packet(cmd = { 0x11, 0x06 }, response = CloseCardReaderRequest.CloseCardReaderResponse.class)
public class CloseCardReaderRequest extends AbstractCommand {
	@DataResponse
	public static final class CloseCardReaderResponse extends UserResponse {
	}
}
