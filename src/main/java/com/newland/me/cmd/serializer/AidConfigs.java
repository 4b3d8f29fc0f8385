/*
 * The online-PIN payload number encoder under the name EmvFlowController uses.
 */
package com.newland.me.cmd.serializer;

public class AidConfigs extends com.newland.me.cmd.emv.AidConfigs {
}
