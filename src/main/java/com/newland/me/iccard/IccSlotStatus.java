/*
 * Queries the card-slot status of the device and turns the reply into a map from slot to state.
 * The request has no fields, so only the command is sent; each byte of the eight-byte reply is
 * converted through the two lookup helpers.
 */
package com.newland.me.iccard;

import com.newland.me.command.type.BinaryType;
import com.newland.mtype.module.common.iccard.ICCardSlot;
import com.newland.mtype.module.common.iccard.ICCardSlotState;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;
import com.newland.mtypex.protocol.UserResponse;

import java.util.HashMap;
import java.util.Map;

@Packet(cmd = { -31, 1 }, response = IccSlotStatus.IccSlotStatusResponse.class)
public class IccSlotStatus extends AbstractCommand {

	@DataResponse
	public static class IccSlotStatusResponse extends UserResponse {
		@Component(start = 0, maxlen = 8, len = 8, type = BinaryType.class, desc = "卡状态State")
		private byte[] responseArr;

		/**
		 * Positions 0 to 2 are the IC slots and 3 to 5 the SAM slots; any other index returns
		 * null.
		 */
		private ICCardSlot toSlot(int index) {
			ICCardSlot slots = null;
			switch (index) {
			case 0:
				slots = ICCardSlot.IC1;
				break;
			case 1:
				slots = ICCardSlot.IC2;
				break;
			case 2:
				slots = ICCardSlot.IC3;
				break;
			case 3:
				slots = ICCardSlot.SAM1;
				break;
			case 4:
				slots = ICCardSlot.SAM2;
				break;
			case 5:
				slots = ICCardSlot.SAM3;
				break;
			}
			return slots;
		}

		private ICCardSlotState toSlotState(byte state) {
			ICCardSlotState states = null;
			// Bytes 0, 1 and 2 mean no card, card inserted and card powered; any other value
			// returns null.
			switch (state) {
			case 0:
				states = ICCardSlotState.NO_CARD;
				break;
			case 1:
				states = ICCardSlotState.CARD_INSERTED;
				break;
			case 2:
				states = ICCardSlotState.CARD_POWERED;
				break;
			}
			return states;
		}

		public Map<ICCardSlot, ICCardSlotState> getSlotStates() {
			Map<ICCardSlot, ICCardSlotState> slotStateMap = new HashMap<ICCardSlot, ICCardSlotState>();
			// Each reply byte is put under the slot for its position; positions that map to null
			// share the null key, so the last of them wins.
			for (int i = 0; i < responseArr.length; i++) {
				slotStateMap.put(toSlot(i), toSlotState(responseArr[i]));
			}
			return slotStateMap;
		}
	}
}
