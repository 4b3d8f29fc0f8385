/*
 * Stand-in part of PaymentHost: one card transaction as the payment host records it in memory.
 */
package server;

import java.math.BigDecimal;

final class PaymentRecord {
    long paymentId;
    String transactionId;
    String rrn;
    String merchantId;
    String terminalId;
    String paymentType;
    BigDecimal amount;
    boolean emv;
    boolean formatOk;
    boolean pinVerified;
    String cardHolderName;
    String maskedPan;
    String responseCode;
    String authCode;
    /** APPROVED, DECLINED, REVERSED (card declined after approval), VOIDED or COMPLETED. */
    String status;
    String voidReferenceNo;
    String aid;
    String aidName;
    String tsi;
    String tvr;
    byte[] signature;
}
