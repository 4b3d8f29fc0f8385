/*
 * What DeviceManager loads by class name: builds a connected Device for the connection
 * parameters.
 */
package com.newland.me;

import android.content.Context;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;

public interface DeviceDriver {
	Device connect(Context context, DeviceConnParams params, DeviceEventListener<ConnectionCloseEvent> listener)
			throws Exception;
}
