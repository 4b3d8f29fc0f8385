/*
 * The driver of the ME3x card readers: opens the frame connection (over Bluetooth) and builds the
 * device on it. With the system property newland.device=standin it builds the device on the
 * card-reader stand-in (stubs/device) instead.
 */
package com.newland.me;

import android.content.Context;
import com.newland.me.conn.BluetoothFrameConnection;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceOutofLineException;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.DeviceConnection;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;

public class ME3xDriver implements DeviceDriver {
	static final String STAND_IN = "device.StandInConnection";

	@Override
	public Device connect(Context context, DeviceConnParams params, DeviceEventListener<ConnectionCloseEvent> listener)
			throws Exception {
		DeviceConnection connection;
		if ("standin".equals(System.getProperty("newland.device"))) {
			connection = (DeviceConnection) Class.forName(STAND_IN).newInstance();
		} else if (params instanceof BlueToothV100ConnParams) {
			connection = new BluetoothFrameConnection(((BlueToothV100ConnParams) params).getBtAddr(), listener);
		} else {
			throw new DeviceOutofLineException("not supported connection:" + params);
		}
		return new ME3xDevice(connection);
	}
}
