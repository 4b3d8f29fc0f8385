package com.newland.mtypex;

import com.newland.mtype.event.DeviceEvent;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.message.Response;

/**
 * Converter flavour taking command replies; see {@link AsyncEventHandler}.
 */
public interface DeviceInvoker {

    interface EventConverter extends AsyncEventHandler.EventConverter {
        DeviceEvent toEvent(CommandResponse response);

        @Override
        default DeviceEvent toDeviceEvent(Response response) {
            return toEvent(CommandResponse.from(response));
        }
    }
}
