package com.pnsol.sdk.payment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.newland.me.ConnUtils;
import com.newland.me.DeviceManager;
import com.newland.mtype.DeviceOutofLineException;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;
import com.pnsol.sdk.exception.ServiceCallException;
import com.pnsol.sdk.interfaces.DeviceCommunicationMode;
import com.pnsol.sdk.interfaces.PaymentTransactionConstants;
import com.pnsol.sdk.vo.CustomerDetailsVO;
import com.pnsol.sdk.vo.HostResponse;
import com.pnsol.sdk.vo.TransactionVO;

import java.math.BigDecimal;
import java.math.RoundingMode;

import unnamed.AppPreferences;
import unnamed.ConnectionEventListener;
import unnamed.ErrorMessageParser;
import unnamed.HttpRequestSender;
import unnamed.JsonUtils;
import unnamed.PaymentDevice;
import unnamed.RequestServiceFactory;

/**
 * The SDK's entry point for the app: card sales on the Bluetooth reader, the reader's serial
 * number, and the host-only calls (void, sale completion, transaction details). Everything runs
 * on worker threads and reports to the given Handler (codes in PaymentTransactionConstants).
 */
public class PaymentInitialization implements PaymentTransactionConstants, DeviceCommunicationMode {

    private static final String DRIVER_NAME = "com.newland.me.ME3xDriver";

    private final Context context;

    public PaymentInitialization(Context context) {
        this.context = context;
    }

    /** Runs a card sale (swipe or chip) of {@code amount} on the reader at {@code macAddress}. */
    public void initiateTransaction(Handler handler, int deviceType, String macAddress, String amount, String paymentType,
                                    String customerEmail, String customerMobile, double latitude, double longitude,
                                    String merchantRefNo, String cashBackAmount, int deviceCommMode) {
        String saleAmount = twoDecimals(amount);
        if (saleAmount == null) {
            handler.sendMessage(Message.obtain(handler, FAIL, "Invalid amount."));
            return;
        }
        CustomerDetailsVO customer = new CustomerDetailsVO();
        customer.setEmailId(customerEmail);
        customer.setMobileNo(customerMobile);
        customer.setLatitude(latitude);
        customer.setLongitude(longitude);
        new PaymentDevice(context, deviceCommMode, macAddress, handler, saleAmount, paymentType, paymentType,
                customer, merchantRefNo, cashBackAmount, null);
    }

    /** Connects to the reader, reports its serial number (2050) and disconnects. */
    public void getDeviceeserialNumber(final Handler handler, int deviceType, int deviceCommMode, final String macAddress) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DeviceManager deviceManager = ConnUtils.getDeviceManager();
                    deviceManager.init(context, DRIVER_NAME, new BlueToothV100ConnParams(macAddress), new ConnectionEventListener(handler));
                    deviceManager.connect();
                    String serialNumber = deviceManager.getDevice().getDeviceInfo().getCSN();
                    PaymentDevice.disconnectDevice();
                    handler.sendMessage(Message.obtain(handler, DEVICE_SERIAL_NUMBER, serialNumber));
                } catch (DeviceOutofLineException e) {
                    PaymentDevice.disconnectDevice();
                    handler.sendMessage(Message.obtain(handler, DEVICE_NOT_CONNECTED, "Card reader bluetooth not connected or not in range/switched off."));
                } catch (Exception e) {
                    PaymentDevice.disconnectDevice();
                    handler.sendMessage(Message.obtain(handler, FAIL, "Oops! Something went wrong. Please try again."));
                }
            }
        }).start();
    }

    /** Voids the approved sale with retrieval reference number {@code rrn}. */
    public void initiateVoidTransaction(Handler handler, String rrn, String voidReferenceNo) {
        TransactionVO vo = new TransactionVO();
        vo.setRrn(rrn);
        vo.setVoidReferenceNo(voidReferenceNo);
        callHost(handler, VOID_PATH, vo);
    }

    /** Completes the pre-authorisation {@code rrn} for {@code amount}. */
    public void initiateSaleCompletionTransaction(Handler handler, String amount, String rrn) {
        TransactionVO vo = new TransactionVO();
        vo.setAmount(twoDecimals(amount));
        vo.setRrn(rrn);
        callHost(handler, SALE_COMPLETION_PATH, vo);
    }

    /** Sends a finished transaction (with the signature image when no PIN was verified) and gets its details. */
    public void initiateTransactionDetails(Handler handler, TransactionVO transactionVO, byte[] signature) {
        transactionVO.setSignature(signature);
        callHost(handler, TRANSACTION_DETAILS_PATH, transactionVO);
    }

    /** Posts {@code vo} with the session to the host on a worker thread; 1018 + HostResponse, 1019 refused, 1034 unknown outcome. */
    private void callHost(final Handler handler, final String path, final TransactionVO vo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AppPreferences prefs = new AppPreferences(context);
                    long userId = prefs.loadLong(prefs.getCurrentUserLoginId());
                    vo.setUserId(userId);
                    vo.setToken(prefs.loadString(userId + "token"));
                    vo.setMerchantId(prefs.getMerchantId());
                    HttpRequestSender call = RequestServiceFactory.buildTransactionServiceForVo(vo, PAYMENT_HOST_URL + path);
                    if (call.getStatusCode() == 200) {
                        HostResponse response = (HostResponse) JsonUtils.parseResponse(call.getResponseBody(), new HostResponse());
                        handler.sendMessage(Message.obtain(handler, SUCCESS, response));
                    } else {
                        handler.sendMessage(Message.obtain(handler, ERROR, ErrorMessageParser.parseErrorMessage(call.getResponseBody())));
                    }
                } catch (ServiceCallException e) {
                    handler.sendMessage(Message.obtain(handler, TRANSACTION_PENDING, e.getMessage()));
                }
            }
        }).start();
    }

    /** The amount with exactly two decimals ("11" becomes "11.00"), or null when it is not a positive number. */
    private static String twoDecimals(String amount) {
        try {
            BigDecimal value = new BigDecimal(amount.trim()).setScale(2, RoundingMode.HALF_UP);
            return value.signum() > 0 ? value.toPlainString() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
