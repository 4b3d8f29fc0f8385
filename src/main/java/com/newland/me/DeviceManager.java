/*
 * Connects one device: init keeps the driver's class name, the connection parameters and the
 * listener told when the connection closes; connect loads the driver and has it build the device;
 * disconnect closes it.
 */
package com.newland.me;

import android.content.Context;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;

public class DeviceManager {
	private Context context;
	private String driverName;
	private DeviceConnParams params;
	private DeviceEventListener<ConnectionCloseEvent> listener;
	private volatile ME3xDevice device;

	DeviceManager() {
	}

	public synchronized void init(Context context, String driverName, DeviceConnParams params,
			DeviceEventListener<ConnectionCloseEvent> listener) {
		this.context = context;
		this.driverName = driverName;
		this.params = params;
		this.listener = listener;
	}

	/** Connects unless the device is connected already. */
	public synchronized void connect() throws Exception {
		if (device != null && device.isAlive()) {
			return;
		}
		if (driverName == null) {
			throw new IllegalStateException("init first!");
		}
		DeviceDriver driver = (DeviceDriver) Class.forName(driverName).newInstance();
		device = (ME3xDevice) driver.connect(context, params, listener);
	}

	public Device getDevice() {
		return device;
	}

	public synchronized void disconnect() {
		ME3xDevice d = device;
		device = null;
		if (d != null) {
			d.close();
			if (listener != null) {
				listener.onEvent(new ConnectionCloseEvent(), listener.getUIHandler());
			}
		}
	}
}
