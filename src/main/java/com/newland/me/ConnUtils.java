/*
 * Hands out the one DeviceManager of the process.
 */
package com.newland.me;

public final class ConnUtils {
	private static final DeviceManager DEVICE_MANAGER = new DeviceManager();

	private ConnUtils() {
	}

	public static DeviceManager getDeviceManager() {
		return DEVICE_MANAGER;
	}
}
