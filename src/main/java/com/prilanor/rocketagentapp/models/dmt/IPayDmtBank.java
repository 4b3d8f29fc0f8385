package com.prilanor.rocketagentapp.models.dmt;

/* The bank of an InstantPay outlet (IPayDmtUser.bank); no member of it is read.
 */
public class IPayDmtBank {
}
