package com.pnsol.sdk.vo;

import java.io.Serializable;

/** A past payment in the transaction history. */
public class PaymentDetailsVO implements Serializable {

    private static final long serialVersionUID = 1L;
}
