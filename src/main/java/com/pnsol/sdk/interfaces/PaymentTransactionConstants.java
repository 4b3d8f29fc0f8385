/*
 * Implementing classes inherit these constants and use them unqualified. Every code here is
 * distinct, so a switch on msg.what can tell them apart. An endpoint is PAYMENT_HOST_URL plus a
 * path; each path starts with "/" and the base ends without one.
 */
package com.pnsol.sdk.interfaces;

/** Handler codes (msg.what) the SDK reports to the app with, and the payment host's addresses. */
public interface PaymentTransactionConstants {

    int FAIL = -1;
    int PROGRESS = -2;
    int CHIP_TRANSACTION_APPROVED = 1001;
    int SWIPE_TRANSACTION_APPROVED = 1003;
    int DEVICE_NOT_CONNECTED = 1008;
    int SUCCESS = 1018;
    int ERROR = 1019;
    int PIN_VERIFIED = 1021;
    int TRANSACTION_COMPLETED = 1023;
    int TRANSACTION_DECLINED = 1032;
    int TRANSACTION_PENDING = 1034;
    int DEVICE_SERIAL_NUMBER = 2050;

    String PAYMENT_HOST_URL = "https://api.payments.example/mpaysdk/V1.2";
    String ACTIVATION_PATH = "/user/activation";
    String VOID_PATH = "/payment/void";
    String SALE_COMPLETION_PATH = "/payment/saleCompletion";
    String TRANSACTION_DETAILS_PATH = "/payment/transactionDetails";
}
