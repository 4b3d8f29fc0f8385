package com.newland.mtypex;

/**
 * {@link ModuleOwner} under the name the LCD and PIN modules use.
 */
public interface DeviceContext extends ModuleOwner {
}
