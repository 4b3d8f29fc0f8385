/*
 * Lets an async converter be written against CommandResponse: the default toDeviceEvent wraps each
 * reply, intermediate or final, with CommandResponse.from and hands it to convert.
 */
package com.newland.mtypex;

import com.newland.mtype.event.DeviceEvent;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.message.Response;

/**
 * Converter flavour taking command replies; see {@link AsyncEventHandler}.
 */
public interface CommandCallback {

    interface EventConverter extends AsyncEventHandler.EventConverter {
        DeviceEvent convert(CommandResponse response);

        @Override
        default DeviceEvent toDeviceEvent(Response response) {
            return convert(CommandResponse.from(response));
        }
    }
}
