/*
 * Carries a single long option code, which reads 0 when never set; TransactionVO holds one as
 * emiDetailsVO and serializes it with the rest.
 */
package com.pnsol.sdk.vo;

import java.io.Serializable;

/** EMI (instalment) plan chosen for a sale. */
public class AcquirerEmiDetailsVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private long paymentOptionCode;

    public long getPaymentOptionCode() {
        return paymentOptionCode;
    }

    public void setPaymentOptionCode(long paymentOptionCode) {
        this.paymentOptionCode = paymentOptionCode;
    }
}
