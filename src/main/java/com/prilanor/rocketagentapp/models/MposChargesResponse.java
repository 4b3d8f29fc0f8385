package com.prilanor.rocketagentapp.models;

/* One element of MPosChargesHistoryResponse.charges; no member of it is read.
 */
public class MposChargesResponse {
}
