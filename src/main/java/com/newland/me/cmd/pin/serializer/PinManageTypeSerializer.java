/*
 * The PIN key management type encoder under the name EmvFlowController uses.
 */
package com.newland.me.cmd.pin.serializer;

public class PinManageTypeSerializer extends com.newland.me.cmd.pin.convert.PinManageTypeConverter {
}
