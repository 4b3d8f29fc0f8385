package com.prilanor.rocketagentapp.models;

/* The AEPS wallet balance: the same reply shape as the main balance.
 */
public class AEPSBalance extends BalanceResponse {
}
