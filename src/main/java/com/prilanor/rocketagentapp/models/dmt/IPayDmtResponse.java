package com.prilanor.rocketagentapp.models.dmt;

import com.prilanor.rocketagentapp.models.RocketResponse;

/* Common part of the InstantPay DMT replies; each subclass adds its own data.
 */
public class IPayDmtResponse extends RocketResponse {
}
