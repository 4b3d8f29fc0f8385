/*
 * Runs one card payment on a Bluetooth card reader and reports each step to the caller as Handler
 * messages. Each public constructor stores the sale details and connects on a background thread,
 * and a successful connect starts the date sync task. startTransaction either opens the reader or,
 * when no DUKPT key is loaded, writes the EMV AID table and starts key loading. A swipe fills
 * hostRequest, asks the server whether a PIN is needed, then runs PIN entry or the result task. A
 * chip card runs the EMV kernel: EmvListener sends ICC TLV data through sendHostRequest, requests
 * second issuance and hands completion to ChipResponseTask. Every failure disconnects the shared
 * static device manager and posts FAIL.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.newland.me.ConnUtils;
import com.newland.me.DeviceManager;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.DeviceOutofLineException;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.ProcessTimeoutException;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.conn.DeviceConnType;
import com.newland.mtype.event.AbstractProcessDeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.cardreader.CardResultType;
import com.newland.mtype.module.common.cardreader.CardRule;
import com.newland.mtype.module.common.cardreader.OpenCardReaderEvent;
import com.newland.mtype.module.common.cardreader.OpenCardType;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.OnlinePinConfig;
import com.newland.mtype.module.common.emv.PBOCEncryConfig;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.lcd.LCD;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.LoadPKType;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.PublicKey;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.Swiper;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.tlv.TLVMsg;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;
import com.newland.mtypex.tlv.SimpleTLVPackage;
import com.pnsol.sdk.exception.MiuraException;
import com.pnsol.sdk.exception.ServiceCallException;
import com.pnsol.sdk.interfaces.DeviceCommunicationMode;
import com.pnsol.sdk.interfaces.PaymentTransactionConstants;
import com.pnsol.sdk.miura.emv.tlv.ISOUtil;
import com.pnsol.sdk.miura.request.HostRequest;
import com.pnsol.sdk.vo.AcquirerEmiDetailsVO;
import com.pnsol.sdk.vo.BaseVO;
import com.pnsol.sdk.vo.CustomerDetailsVO;
import com.pnsol.sdk.vo.HostResponse;
import com.pnsol.sdk.vo.RKI_Checkvo;
import com.pnsol.sdk.vo.SwipePinAndSchemeVO;
import com.pnsol.sdk.vo.TransactionVO;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

/**
 * Message codes such as FAIL, PROGRESS, PIN_VERIFIED and TRANSACTION_PENDING, and the
 * PAYMENT_HOST_URL base, come through the two implemented interfaces, because the class declares
 * none of them itself.
 */
@SuppressLint("SimpleDateFormat")
public final class PaymentDevice implements DeviceCommunicationMode, PaymentTransactionConstants {

    /**
     * Parsed reply of the last 200 response in sendHostRequest; onRequestOnline reads its ICC data
     * to build the second issuance. A non-200 reply does not reassign it, so the earlier value
     * stays.
     */
    HostResponse hostResponse;
    /**
     * Copied from the host reply on each 200 response; when true, sendHostRequest posts
     * PIN_VERIFIED.
     */
    boolean pinVerified;
    /**
     * Obtained once at class load and shared by every instance, so connect, module lookups and
     * disconnectDevice all act on the same reader, whichever instance calls them.
     */
    static DeviceManager deviceManager = ConnUtils.getDeviceManager();
    /**
     * Built up in steps. The swipe path fills amount, KSN, tracks, expiry, service code and PAN,
     * the chip path adds ICC data, terminal id and the EMV and approval flags, and sendHostRequest
     * then posts the whole object.
     */
    HostRequest hostRequest = new HostRequest();
    private int commMode = 1;
    /**
     * Endpoint suffixes that are appended to PAYMENT_HOST_URL. sendHostRequest picks among online
     * sale, pre-auth and the two EMI paths by transaction type.
     */
    public static final String SERVER_TIME_PATH = "/payment/serverTime";
    public static final String ONLINE_SALE_PATH = "/payment/onlineSale";
    public static final String PRE_AUTH_PATH = "/payment/preAuth";
    public static final String CHIP_RESPONSE_PATH = "/payment/chipResponse";
    public static final String IS_PIN_PROMPT_NEEDED_PATH = "/payment/isPinPromptNeeded";
    public static final String EMI_SALE_PATH = "/payment/emiSale";
    public static final String EMI_SALE_WITH_PAYMENT_OPTION_PATH = "/payment/emiSaleWithPaymentOption";
    /**
     * Absolute endpoint used as it is, without the host prefix, by both digital envelope requests.
     */
    public static final String RKI_URL = "https://rki.payments.example/DigiEnvelopeRKI/DigiEnvelopeRKI";
    /**
     * Driver class name that every constructor's connection thread passes to DeviceManager.init.
     */
    private static final String DRIVER_NAME = "com.newland.me.ME3xDriver";
    /**
     * Set just before second issuance is requested. onEmvFinished shows the denial text for result
     * 2 only while this is still false.
     */
    private boolean secondIssuanceDone;
    private String cachedValue;
    private boolean cardReadDone;
    private String lastMessage;
    /**
     * Parameters of the current Bluetooth connection. The same object is stored as the device
     * bundle, and getConnParams reads it back from there.
     */
    private DeviceConnParams connParams;
    /**
     * Parsed reply of the PIN prompt check for swiped cards. Its PIN flag chooses between PIN
     * entry and the result task.
     */
    private SwipePinAndSchemeVO swipePinScheme;
    /**
     * Masking bounds for the PAN in buildEmvTlvData: the first 6 and last 4 characters are kept,
     * and every character between them becomes F.
     */
    private int maskLeading = 6;
    private int maskTrailing = 4;
    /**
     * EMV tags copied from the kernel's external package into the hex ICC string, in this order.
     * The same list is used for the online request and for completion.
     */
    private static List<Integer> tlvTags = new ArrayList<Integer>();

    static {
        tlvTags.add(0x5F20);
        tlvTags.add(0x4F);
        tlvTags.add(0x5F24);
        tlvTags.add(0x9F16);
        tlvTags.add(0x9F21);
        tlvTags.add(0x9A);
        tlvTags.add(0x9F02);
        tlvTags.add(0x9F03);
        tlvTags.add(0x9F34);
        tlvTags.add(0x9F12);
        tlvTags.add(0x9F06);
        tlvTags.add(0x5F30);
        tlvTags.add(0x9F4E);
    }
    /**
     * EMI details passed to the EMI endpoints. The payment-option constructor builds them from a
     * code, and the short public constructor leaves them null.
     */
    AcquirerEmiDetailsVO emiDetails;
    String terminalId;
    String emvData;
    /**
     * Sender of the most recent HTTP call. Each network method reassigns it and then reads its
     * status and body.
     */
    HttpRequestSender httpCall;
    /**
     * Written by fetchServerTime from the server reply. It stays 0 until a call succeeds with a
     * body.
     */
    long serverTime;
    /**
     * Preference store that gives the logged-in user id, the token kept under the user id followed
     * by 'token', and the per-terminal FAIL marker.
     */
    AppPreferences sessionStore;
    Context context;
    private String macAddress;
    /**
     * Receives every progress, result and failure message. Messages are posted from background
     * threads, and Android delivers them on the handler's own looper thread.
     */
    Handler handler;
    /**
     * Decimal string parsed with BigDecimal when a card is requested. A non-numeric value throws
     * NumberFormatException at that point.
     */
    String amount;
    /**
     * May be null, empty or the text 'null'. In those three cases it is left out of the displayed
     * total.
     */
    private String cashBackAmount;
    /**
     * Compared case-insensitively with 'Sale with cash back', 'Cash @ POS', 'Pre Auth' and 'EMI'
     * to pick the startEmv arguments and the host endpoint.
     */
    String transactionType;
    String paymentType;
    CustomerDetailsVO customerDetails;
    String merchantRefNo;
    private String deviceAddress;
    PinInput pinInput;
    /**
     * True only for the payment-option constructor. sendHostRequest then posts EMI sales to the
     * payment-option path.
     */
    boolean emiWithPaymentOption;

    /**
     * Stores the sale and EMI details exactly as given, then connects on a new thread, so the
     * constructor returns before the reader is ready. Any exception thrown while connecting
     * disconnects the reader and posts the Bluetooth failure message.
     */
    public PaymentDevice(final Context context, int deviceCommMode, final String bluetoothMACAddress, Handler handler,
                         String amount, String transactionTypeString, String paymentType,
                         CustomerDetailsVO customerDetails, String merchantRefNo, String cashBackAmount, AcquirerEmiDetailsVO emiDetailsVO) {
        this.context = context;
        this.commMode = deviceCommMode;
        this.macAddress = bluetoothMACAddress;
        this.handler = handler;
        this.amount = amount;
        this.transactionType = transactionTypeString;
        this.paymentType = paymentType;
        this.customerDetails = customerDetails;
        this.merchantRefNo = merchantRefNo;
        this.cashBackAmount = cashBackAmount;
        this.emiDetails = emiDetailsVO;
        // Same value as macAddress. It is also the lock object that ensureDeviceConnected
        // synchronizes on.
        deviceAddress = bluetoothMACAddress;
        sessionStore = new AppPreferences(context);

        /* connect the device on a background thread */
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    connectBluetooth(context, DRIVER_NAME, new BlueToothV100ConnParams(bluetoothMACAddress), new ConnectionEventListener(handler));
                } catch (Exception e) {
                    disconnectDevice();
                    handler.sendMessage(Message.obtain(handler, FAIL, "Bluetooth Connection Failed"));
                }
            }
        }).start();

    }

    /**
     * Variant for EMI sales that are identified by a payment option code. It creates its own emi
     * details holding only that code and sets emiWithPaymentOption.
     */
    public PaymentDevice(final Context context, int deviceCommMode, final String bluetoothMACAddress, Handler handler,
                         String amount, String transactionTypeString, String paymentType,
                         CustomerDetailsVO customerDetails, String merchantRefNo, String cashBackAmount,
                         String paymentoptioncode, boolean emiwithcode) {
        this.context = context;
        this.commMode = deviceCommMode;
        this.macAddress = bluetoothMACAddress;
        this.handler = handler;
        this.amount = amount;
        this.transactionType = transactionTypeString;
        this.paymentType = paymentType;
        this.customerDetails = customerDetails;
        this.merchantRefNo = merchantRefNo;
        this.cashBackAmount = cashBackAmount;
        deviceAddress = bluetoothMACAddress;
        emiDetails = new AcquirerEmiDetailsVO();
        // Long.parseLong runs on the caller's thread. A code of '12' becomes 12L, and a
        // non-numeric code throws NumberFormatException before any connection thread starts.
        emiDetails.setPaymentOptionCode(Long.parseLong(paymentoptioncode));
        sessionStore = new AppPreferences(context);

        emiWithPaymentOption = true;

        /* connect the device on a background thread */
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    connectBluetooth(context, DRIVER_NAME, new BlueToothV100ConnParams(bluetoothMACAddress), new ConnectionEventListener(handler));
                } catch (Exception e) {
                    disconnectDevice();
                    handler.sendMessage(Message.obtain(handler, FAIL, "Bluetooth Connection Failed"));
                }
            }
        }).start();

    }

    /**
     * Connects using only the context, MAC address and handler. No sale fields are filled in.
     */
    private PaymentDevice(final Context context, String bluetoothMACAddress, Handler handler) {
        this.context = context;
        macAddress = bluetoothMACAddress;
        sessionStore = new AppPreferences(context);

        this.handler = handler;

        /* connect the device on a background thread */
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    connectBluetooth(context, DRIVER_NAME, new BlueToothV100ConnParams(macAddress), new ConnectionEventListener(handler));
                } catch (Exception e) {
                    disconnectDevice();
                    handler.sendMessage(Message.obtain(handler, FAIL, "Bluetooth Connection Failed"));
                }
            }
        }).start();

    }


    /**
     * Constructor without a communication mode or EMI details. commMode keeps its default of 1,
     * and emiDetails stays null, so EMI requests made through this constructor carry null details.
     */
    public PaymentDevice(final Context context, String deviceMACAddress, Handler handler,
                         String amount, String transactionType, String paymentType,
                         CustomerDetailsVO customerDetails, String merchantRefNo, String cashBackAmount) {
        this.context = context;
        this.macAddress = deviceMACAddress;
        this.deviceAddress = deviceMACAddress;
        this.handler = handler;
        this.amount = amount;
        this.transactionType = transactionType;
        this.paymentType = paymentType;
        this.customerDetails = customerDetails;
        this.merchantRefNo = merchantRefNo;
        this.cashBackAmount = cashBackAmount;
        sessionStore = new AppPreferences(context);

        /* connect the device on a background thread */
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    connectBluetooth(context, DRIVER_NAME, new BlueToothV100ConnParams(macAddress), new ConnectionEventListener(handler));
                } catch (Exception e) {
                    disconnectDevice();
                    handler.sendMessage(Message.obtain(handler, FAIL, "Bluetooth Connection Failed"));
                }
            }
        }).start();

    }

    /**
     * To initialise devicemanager and connect device
     */
    private void connectBluetooth(Context context, String bluetoothDriverName, BlueToothV100ConnParams params, DeviceEventListener<ConnectionCloseEvent> eventListener) {

        // Registers the driver, the Bluetooth parameters and the close-event listener. The link
        // itself is opened by connect() below.
        deviceManager.init(context, bluetoothDriverName, params, eventListener);
        this.connParams = params;
        try {
            if(deviceManager != null){
                deviceManager.connect();
                // Stores the parameters in the device bundle. getConnParams reads them back later,
                // and startPinEntry needs them to be non-null before it starts PIN input.
                deviceManager.getDevice().setBundle(connParams);
                handler.sendMessage(Message.obtain(handler, PROGRESS, "Bluetooth Connected."));
                // The date sync thread starts only after a successful connect. startTransaction is
                // not called from here.
                startWorkerThread();
            }else{
                disconnectDevice();
                handler.sendMessage(Message.obtain(handler, DEVICE_NOT_CONNECTED, "Card reader bluetooth not connected or not in range/switched off."));
            }
        } catch (Exception e) {
            disconnectDevice();
            // An out-of-line exception means the reader is off or out of range and is reported as
            // DEVICE_NOT_CONNECTED. Any other failure gets a generic FAIL.
            if(e instanceof DeviceOutofLineException) {
                handler.sendMessage(Message.obtain(handler, DEVICE_NOT_CONNECTED, "Card reader bluetooth not connected or not in range/switched off."));
            } else {
                handler.sendMessage(Message.obtain(handler, FAIL, "Oops! Something went wrong. Please try again."));
            }
        }
        return;
    }

    /**
     * To check the availability of device
     */
    private void ensureDeviceConnected() {
        // The check throws DeviceOutofLineException instead of returning a flag. The callers'
        // catch blocks turn that exception into the generic failure message.
        synchronized (deviceAddress) {
            if (deviceManager == null || deviceManager.getDevice() == null) {
                throw new DeviceOutofLineException("Unable to connect the equipment!");
            }
        }
    }

    /**
     * Hands this instance to DeviceDateSyncTask on a new thread and returns at once.
     */
    private void startWorkerThread() throws Exception {
        /* Sync server date to device date */
        new Thread(new DeviceDateSyncTask(this)).start();

        return;
    }

    /**
     * Starts a sale on a connected reader. It reads the serial number as the terminal id. When a
     * DUKPT key is loaded and the battery reads above 5, it opens the reader for a card. Otherwise
     * it writes the full AID table and starts EmvKeyLoader, without reading a card. Each failure
     * disconnects and posts exactly one FAIL message.
     */
    protected final void startTransaction() {
        DeviceInfo deviceInfo;
        // A reader that does not report itself alive gets 'Device connection refused', and no
        // other check runs.
        if (deviceManager.getDevice().isAlive()) {

            deviceInfo = deviceManager.getDevice().getDeviceInfo();

            // The serial number serves as the terminal id in every host request and as the key of
            // the FAIL marker in sessionStore.
            terminalId = deviceInfo.getSN();

            if (terminalId != null) {

                // The pattern '#.00' always prints two decimals but drops a zero integer part, so
                // 150 shows as '150.00' and 0.5 shows as '.50'.
                DecimalFormat df = new DecimalFormat("#.00");

                // mAmt is the sale amount sent to the reader and the EMV kernel, and mAmt2 is only
                // the total shown on screen, which includes cash back. For example, amount '100'
                // with cash back '50' shows 'INR 150.00' while 100 is sent.
                BigDecimal mAmt = new BigDecimal(amount);
                BigDecimal mAmt2 = new BigDecimal(amount);

                if ("Sale with cash back".equalsIgnoreCase(transactionType)) {
                    if (cashBackAmount != null && !cashBackAmount.isEmpty() && !cashBackAmount.equals("null")) {
                        BigDecimal CashbackAmount = new BigDecimal(cashBackAmount);
                        mAmt2 = mAmt2.add(CashbackAmount);
                    }
                }

                /* Check whether a DUKPT key is already loaded in the device */
                if (deviceInfo.isDUKPTkeyLoaded()) {

                    // The battery reading is parsed as a decimal integer and must be greater than
                    // 5. A reading of 5 gets the low battery message, and 6 goes on.
                    if (deviceManager.getDevice().getBatteryInfo() != null
                            && new BigInteger(deviceManager.getDevice().getBatteryInfo().getElectricBattery()).intValue() > 5) {
                        handler.sendMessage(Message.obtain(handler, PROGRESS, "Transaction Initiated"));
                        try {
                            // Offers both swipe and chip with a 60 second wait. The call blocks
                            // until the reader reports a card event. For a chip card, the flow
                            // then continues in EmvListener callbacks after this call returns.
                            openCardReader(new OpenCardType[]{OpenCardType.SWIPER, OpenCardType.ICCARD}, "INR " + df.format(mAmt2) + "\n\nPlease Insert/Swipe", mAmt, 60L, TimeUnit.SECONDS, CardRule.UN_ALLOW_LOWER);
                        } catch (Exception e) {

                            // A timeout arrives either as ProcessTimeoutException or as a
                            // DeviceRTException whose message contains 'timeout', and both give
                            // the 'No Card' message. Messages containing 'Please Swipe the card
                            // again.' come from openCardReader and are shown unchanged.
                            if (e instanceof ProcessTimeoutException) {
                                disconnectDevice();
                                handler.sendMessage(Message.obtain(handler, FAIL, "No Card is Swiped / Inserted. Please try again."));
                            } else if (e instanceof DeviceRTException) {
                                if (e.getMessage().contains("timeout")) {
                                    disconnectDevice();
                                    handler.sendMessage(Message.obtain(handler, FAIL, "No Card is Swiped / Inserted. Please try again."));
                                } else {
                                    disconnectDevice();
                                    if (e.getMessage().contains("Please Swipe the card again.")) {
                                        handler.sendMessage(Message.obtain(handler, FAIL, e.getMessage()));
                                    } else {
                                        handler.sendMessage(Message.obtain(handler, FAIL, "Oops! Something went wrong. Please try again."));
                                    }
                                }
                            } else if (e instanceof DeviceOutofLineException) {
                                disconnectDevice();
                                handler.sendMessage(Message.obtain(handler, FAIL, "Oops! Something went wrong. Please try again."));
                            } else {
                                disconnectDevice();
                                handler.sendMessage(Message.obtain(handler, FAIL, "Oops! Something went wrong. Please try again."));
                            }
                        }
                    } else {
                        disconnectDevice();
                        handler.sendMessage(Message.obtain(handler, FAIL, "Warning! Card reader battery is low."));
                    }
                } else {
                    // Without a DUKPT key, the EMV kernel gets the whole AID table first, and key
                    // loading then continues in EmvKeyLoader.
                    try {

                        // The first three AIDs pass core config type 4 as the last argument. AIDs
                        // 4 to 10 pass 32.
                        addAidConfig(EmvAids.aid1, 0, EmvAids.appVersion1, EmvAids.tacDefault1, EmvAids.tacOnline1,
                                EmvAids.tacDenial1, EmvAids.floorLimit1,
                                EmvAids.threshold1, 0, 0, EmvAids.ddol1, 1, EmvAids.ecTransLimit1,
                                EmvAids.offlineFloorLimit1, EmvAids.nciccTransLimit1, EmvAids.cvmLimit1, 4);

                        addAidConfig(EmvAids.aid2, 0, EmvAids.appVersion2, EmvAids.tacDefault2, EmvAids.tacOnline2,
                                EmvAids.tacDenial2, EmvAids.floorLimit2,
                                EmvAids.threshold2, 0, 0, EmvAids.ddol2, 1, EmvAids.ecTransLimit2,
                                EmvAids.offlineFloorLimit2, EmvAids.nciccTransLimit2, EmvAids.cvmLimit2, 4);

                        addAidConfig(EmvAids.aid3, 0, EmvAids.appVersion3, EmvAids.tacDefault3, EmvAids.tacOnline3,
                                EmvAids.tacDenial3, EmvAids.floorLimit3,
                                EmvAids.threshold3, 0, 0, EmvAids.ddol3, 1, EmvAids.ecTransLimit3,
                                EmvAids.offlineFloorLimit3, EmvAids.nciccTransLimit3, EmvAids.cvmLimit3, 4);

                        addAidConfig(EmvAids.aid4, 0, EmvAids.appVersion4, EmvAids.tacDefault4, EmvAids.tacOnline4,
                                EmvAids.tacDenial4, EmvAids.floorLimit4,
                                EmvAids.threshold4, 0, 0, EmvAids.ddol4, 1, EmvAids.ecTransLimit4,
                                EmvAids.offlineFloorLimit4, EmvAids.nciccTransLimit4, EmvAids.cvmLimit4, 32);

                        addAidConfig(EmvAids.aid5, 0, EmvAids.appVersion5, EmvAids.tacDefault5, EmvAids.tacOnline5,
                                EmvAids.tacDenial5, EmvAids.floorLimit5,
                                EmvAids.threshold5, 0, 0, EmvAids.ddol5, 1, EmvAids.ecTransLimit5,
                                EmvAids.offlineFloorLimit5, EmvAids.nciccTransLimit5, EmvAids.cvmLimit5, 32);

                        addAidConfig(EmvAids.aid6, 0, EmvAids.appVersion6, EmvAids.tacDefault6, EmvAids.tacOnline6,
                                EmvAids.tacDenial6, EmvAids.floorLimit6,
                                EmvAids.threshold6, 0, 0, EmvAids.ddol6, 1, EmvAids.ecTransLimit6,
                                EmvAids.offlineFloorLimit6, EmvAids.nciccTransLimit6, EmvAids.cvmLimit6, 32);

                        addAidConfig(EmvAids.aid7, 0, EmvAids.appVersion7, EmvAids.tacDefault7, EmvAids.tacOnline7,
                                EmvAids.tacDenial7, EmvAids.floorLimit7,
                                EmvAids.threshold7, 0, 0, EmvAids.ddol7, 1, EmvAids.ecTransLimit7,
                                EmvAids.offlineFloorLimit7, EmvAids.nciccTransLimit7, EmvAids.cvmLimit7, 32);

                        addAidConfig(EmvAids.aid8, 0, EmvAids.appVersion8, EmvAids.tacDefault8, EmvAids.tacOnline8,
                                EmvAids.tacDenial8, EmvAids.floorLimit8,
                                EmvAids.threshold8, 0, 0, EmvAids.ddol8, 1, EmvAids.ecTransLimit8,
                                EmvAids.offlineFloorLimit8, EmvAids.nciccTransLimit8, EmvAids.cvmLimit8, 32);

                        addAidConfig(EmvAids.aid9, 0, EmvAids.appVersion9, EmvAids.tacDefault9, EmvAids.tacOnline9,
                                EmvAids.tacDenial9, EmvAids.floorLimit9,
                                EmvAids.threshold9, 0, 0, EmvAids.ddol9, 1, EmvAids.ecTransLimit9,
                                EmvAids.offlineFloorLimit9, EmvAids.nciccTransLimit9, EmvAids.cvmLimit9, 32);

                        addAidConfig(EmvAids.aid10, 0, EmvAids.appVersion10, EmvAids.tacDefault10, EmvAids.tacOnline10,
                                EmvAids.tacDenial10, EmvAids.floorLimit10,
                                EmvAids.threshold10, 0, 0, EmvAids.ddol10, 1, EmvAids.ecTransLimit10,
                                EmvAids.offlineFloorLimit10, EmvAids.nciccTransLimit10, EmvAids.cvmLimit10, 32);

                        // These seven entries reuse AIDs 4 to 10 with the same application
                        // parameters. The last three limits use the sets numbered 11 to 17
                        // instead, and these entries are added after the first set.
                        addAidConfig(EmvAids.aid4, 0, EmvAids.appVersion4, EmvAids.tacDefault4, EmvAids.tacOnline4,
                                EmvAids.tacDenial4, EmvAids.floorLimit4,
                                EmvAids.threshold4, 0, 0, EmvAids.ddol4, 1, EmvAids.ecTransLimit4,
                                EmvAids.offlineFloorLimit11, EmvAids.nciccTransLimit11, EmvAids.cvmLimit11, 32);

                        addAidConfig(EmvAids.aid5, 0, EmvAids.appVersion5, EmvAids.tacDefault5, EmvAids.tacOnline5,
                                EmvAids.tacDenial5, EmvAids.floorLimit5,
                                EmvAids.threshold5, 0, 0, EmvAids.ddol5, 1, EmvAids.ecTransLimit5,
                                EmvAids.offlineFloorLimit12, EmvAids.nciccTransLimit12, EmvAids.cvmLimit12, 32);

                        addAidConfig(EmvAids.aid6, 0, EmvAids.appVersion6, EmvAids.tacDefault6, EmvAids.tacOnline6,
                                EmvAids.tacDenial6, EmvAids.floorLimit6,
                                EmvAids.threshold6, 0, 0, EmvAids.ddol6, 1, EmvAids.ecTransLimit6,
                                EmvAids.offlineFloorLimit13, EmvAids.nciccTransLimit13, EmvAids.cvmLimit13, 32);

                        addAidConfig(EmvAids.aid7, 0, EmvAids.appVersion7, EmvAids.tacDefault7, EmvAids.tacOnline7,
                                EmvAids.tacDenial7, EmvAids.floorLimit7,
                                EmvAids.threshold7, 0, 0, EmvAids.ddol7, 1, EmvAids.ecTransLimit7,
                                EmvAids.offlineFloorLimit14, EmvAids.nciccTransLimit14, EmvAids.cvmLimit14, 32);

                        addAidConfig(EmvAids.aid8, 0, EmvAids.appVersion8, EmvAids.tacDefault8, EmvAids.tacOnline8,
                                EmvAids.tacDenial8, EmvAids.floorLimit8,
                                EmvAids.threshold8, 0, 0, EmvAids.ddol8, 1, EmvAids.ecTransLimit8,
                                EmvAids.offlineFloorLimit15, EmvAids.nciccTransLimit15, EmvAids.cvmLimit15, 32);

                        addAidConfig(EmvAids.aid9, 0, EmvAids.appVersion9, EmvAids.tacDefault9, EmvAids.tacOnline9,
                                EmvAids.tacDenial9, EmvAids.floorLimit9,
                                EmvAids.threshold9, 0, 0, EmvAids.ddol9, 1, EmvAids.ecTransLimit9,
                                EmvAids.offlineFloorLimit16, EmvAids.nciccTransLimit16, EmvAids.cvmLimit16, 32);

                        addAidConfig(EmvAids.aid10, 0, EmvAids.appVersion10, EmvAids.tacDefault10, EmvAids.tacOnline10,
                                EmvAids.tacDenial10, EmvAids.floorLimit10,
                                EmvAids.threshold10, 0, 0, EmvAids.ddol10, 1, EmvAids.ecTransLimit10,
                                EmvAids.offlineFloorLimit17, EmvAids.nciccTransLimit17, EmvAids.cvmLimit17, 32);

                        // Entries 18 to 23 pass core config type 136.
                        addAidConfig(EmvAids.aid18, 0, EmvAids.appVersion18, EmvAids.tacDefault18, EmvAids.tacOnline18,
                                EmvAids.tacDenial18, EmvAids.floorLimit18,
                                EmvAids.threshold18, 0, 0, EmvAids.ddol18, 1, EmvAids.ecTransLimit18,
                                EmvAids.offlineFloorLimit18, EmvAids.nciccTransLimit18, EmvAids.cvmLimit18, 136);

                        addAidConfig(EmvAids.aid19, 0, EmvAids.appVersion19, EmvAids.tacDefault19, EmvAids.tacOnline19,
                                EmvAids.tacDenial19, EmvAids.floorLimit19,
                                EmvAids.threshold19, 0, 0, EmvAids.ddol19, 1, EmvAids.ecTransLimit19,
                                EmvAids.offlineFloorLimit19, EmvAids.nciccTransLimit19, EmvAids.cvmLimit19, 136);

                        addAidConfig(EmvAids.aid20, 0, EmvAids.appVersion20, EmvAids.tacDefault20, EmvAids.tacOnline20,
                                EmvAids.tacDenial20, EmvAids.floorLimit20,
                                EmvAids.threshold20, 0, 0, EmvAids.ddol20, 1, EmvAids.ecTransLimit20,
                                EmvAids.offlineFloorLimit20, EmvAids.nciccTransLimit20, EmvAids.cvmLimit20, 136);

                        addAidConfig(EmvAids.aid21, 0, EmvAids.appVersion21, EmvAids.tacDefault21, EmvAids.tacOnline21,
                                EmvAids.tacDenial21, EmvAids.floorLimit21,
                                EmvAids.threshold21, 0, 0, EmvAids.ddol21, 1, EmvAids.ecTransLimit21,
                                EmvAids.offlineFloorLimit21, EmvAids.nciccTransLimit21, EmvAids.cvmLimit21, 136);

                        addAidConfig(EmvAids.aid22, 0, EmvAids.appVersion22, EmvAids.tacDefault22, EmvAids.tacOnline22,
                                EmvAids.tacDenial22, EmvAids.floorLimit22,
                                EmvAids.threshold22, 0, 0, EmvAids.ddol22, 1, EmvAids.ecTransLimit22,
                                EmvAids.offlineFloorLimit22, EmvAids.nciccTransLimit22, EmvAids.cvmLimit22, 136);

                        addAidConfig(EmvAids.aid23, 0, EmvAids.appVersion23, EmvAids.tacDefault23, EmvAids.tacOnline23,
                                EmvAids.tacDenial23, EmvAids.floorLimit23,
                                EmvAids.threshold23, 0, 0, EmvAids.ddol23, 1, EmvAids.ecTransLimit23,
                                EmvAids.offlineFloorLimit23, EmvAids.nciccTransLimit23, EmvAids.cvmLimit23, 136);

                        // The last two entries go through addAidConfigWithRisk, which also sets
                        // risk management data.
                        addAidConfigWithRisk(EmvAids.aid24, 0, EmvAids.appVersion24, EmvAids.tacDefault24, EmvAids.tacOnline24,
                                EmvAids.tacDenial24, EmvAids.floorLimit24,
                                EmvAids.threshold24, 0, 0, EmvAids.ddol24, 1, EmvAids.ecTransLimit24,
                                EmvAids.offlineFloorLimit24, EmvAids.nciccTransLimit24, EmvAids.cvmLimit24, 8, EmvAids.riskData24);

                        addAidConfigWithRisk(EmvAids.aid25, 0, EmvAids.appVersion25, EmvAids.tacDefault25, EmvAids.tacOnline25,
                                EmvAids.tacDenial25, EmvAids.floorLimit25,
                                EmvAids.threshold25, 0, 0, EmvAids.ddol25, 1, EmvAids.ecTransLimit25,
                                EmvAids.offlineFloorLimit25, EmvAids.nciccTransLimit25, EmvAids.cvmLimit25, 8, EmvAids.riskData25);

                        // Starts only after every AID has been added. A false from addAID throws,
                        // which jumps to the catch below and skips key loading.
                        new Thread(new EmvKeyLoader(this)).start();

                    } catch (Exception e) {
                        disconnectDevice();
                        // Stores 'FAIL' under the terminal id key and commits it before the
                        // failure is reported.
                        sessionStore.setStringValue(terminalId, "FAIL");
                        sessionStore.commit();
                        handler.sendMessage(Message.obtain(handler, FAIL, e.getMessage()));
                    }
                }
            } else {
                // A null serial number leaves no terminal id, so no transaction starts.
                disconnectDevice();
                handler.sendMessage(Message.obtain(handler, FAIL, "Card reader is not in working condition. Please contact support team."));
            }
        } else {
            disconnectDevice();
            handler.sendMessage(Message.obtain(handler, FAIL, "Device connection refused"));
        }
    }

    /**
     * Opens the reader for the given card types and blocks on CardReadListener until the reader
     * reports. It then branches on the module that was used: a swipe is read and passed to
     * handleSwipeResult, and a chip card starts the EMV kernel. Read errors are thrown to the
     * caller, which turns them into handler messages.
     */
    private void openCardReader(OpenCardType[] openCardType, String msg, BigDecimal amt, long timeout, TimeUnit timeunit, CardRule opencardruler)
            throws Exception {
        ensureDeviceConnected();
        CardReader cardReader = (CardReader) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_CARDREADER);
        // A reader without a card reader module fails through the same DeviceRTException path as
        // other read errors.
        if (cardReader == null) {
            throw new DeviceRTException(1003, "Card not supported");
        }
        OpenCardReaderEvent event;
        /* Swipe card */
        final CardReadListener<OpenCardReaderEvent> listener = new CardReadListener<OpenCardReaderEvent>();
        cardReader.openCardReader(openCardType, 60L, timeunit, msg, opencardruler, listener);
        try {
            // Waits until the listener receives the open event. An interrupt cancels the read on
            // the reader and then cancels the transaction.
            listener.await();
        } catch (InterruptedException e) {
            cardReader.cancelCardRead();
            cancelTransaction();
        } finally {
            // Clears the prompt whether the wait ended normally or was interrupted.
            clearScreen();
        }
        event = listener.event;

        // checkEventResult returns null only when the user cancelled. Any other failed event
        // throws from this call.
        event = checkEventResult(event, 1003);
        if (event == null) {
            cancelTransaction();
        } else {
            ModuleType[] openedModuleTypes = event.getOpenedCardReaders();
            if (openedModuleTypes == null || openedModuleTypes.length <= 0) {
                cancelTransaction();
            }

            // The reader must report exactly one opened module. Two or more throw code 1003.
            if (openedModuleTypes.length > 1) {
                throw new DeviceRTException(1003, "Should return only one type of cardread action!" + "but is " + openedModuleTypes.length);
            }

            if (openedModuleTypes[0].equals(ModuleType.COMMON_SWIPER)) {
                CardResultType cardResultType = event.getCardResultType();
                // A failed swipe throws the 'Please Swipe the card again.' text, and both callers
                // pass that text to the handler unchanged.
                if (cardResultType == CardResultType.SWIPE_CARD_FAILED)
                    throw new DeviceRTException(1003, "Please Swipe the card again.");

                SwipResult swipRslt = readSwipeResult(0);
                if (swipRslt.getRsltType() != SwipResultType.SUCCESS) {
                    throw new DeviceRTException(1003, "Please Swipe the card again." + swipRslt.getRsltType());
                }
                handleSwipeResult(swipRslt, amt);

            } else if (openedModuleTypes[0].equals(ModuleType.COMMON_ICCARD)) {

                /* Start EMV process */
                final EmvModule module = (EmvModule) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_EMV);

                // PIN settings for chip cards: DUKPT management with working key index 3, at most
                // 6 digits and a 30 second timeout. These are the same values that startPinInput
                // uses for swiped cards.
                final OnlinePinConfig config = new OnlinePinConfig();
                config.setWorkingKey(new WorkingKey(3));
                config.setPinManageType(PinManageType.DUKPT);
                config.setPinPadding(new byte[]{0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46});
                config.setDisplayContent("Please enter the PIN");
                config.setTimeout(30);
                config.setInputMaxLen(6);
                config.setEnterEnabled(true);
                module.setOnlinePinConfig(config);

                // Tells the kernel which tags to return encrypted under key index 2 and which to
                // return in plain form. The plain list holds the tlvTags entries in the same
                // order, followed by 5A.
                PBOCEncryConfig pbocEncryConfig = new PBOCEncryConfig();
                pbocEncryConfig
                        .setCipherTag("5F204f5F249F169F219A9F029F039F349F129F065F309F4E" + "5A579F10828E5F259F079F0D9F0E9F0F9F269F279F369C9F339F379F399F40" + "959B845F2A5F349F099F1A9F1E9F355F28509F088A9F4CDF31DF75DF76DF36");
                pbocEncryConfig.setPlainTag("5F204f5F249F169F219A9F029F039F349F129F065F309F4E5A");
                pbocEncryConfig.setEncryptAlgorithm("BY_MCP_MODEL");
                pbocEncryConfig.setKeyIndex(2);
                module.setPBOCEncryConfig(pbocEncryConfig);

                // This listener receives every later callback of the card session, so the chip
                // flow continues asynchronously after startEmv returns.
                EmvControllerListener emvListener = new EmvListener();
                final EmvTransController controller = module.getEmvTransController(emvListener);

                // The transaction type picks the startEmv call. Only cash back passes a second
                // amount, parsed from cashBackAmount, so a null or non-numeric cash back value
                // throws here.
                if ("Sale with cash back".equalsIgnoreCase(transactionType)) {
                    BigDecimal cashbackAmt = new BigDecimal(cashBackAmount);
                    controller.startEmv(0, 4, amt, cashbackAmt, false);
                } else if ("Cash @ POS".equalsIgnoreCase(transactionType)) {
                    controller.startEmv(1, 3, amt, false);
                } else if ("Pre Auth".equalsIgnoreCase(transactionType)) {
                    controller.startEmv(0, 12, amt, false);
                } else {
                    controller.startEmv(0, 1, amt, false);
                }

            }
        }
    }

    /**
     * Swipe-only version of the card step. onFallback calls it when a chip read falls back to
     * swipe. It shows the same total as startTransaction and turns the same exceptions into the
     * same messages.
     */
    public final void swipeCard() {

        DecimalFormat df = new DecimalFormat("#.00");

        BigDecimal mAmt = new BigDecimal(amount);
        BigDecimal mAmt2 = new BigDecimal(amount);

        if ("Sale with cash back".equalsIgnoreCase(transactionType)) {
            if (cashBackAmount != null && !cashBackAmount.isEmpty() && !cashBackAmount.equals("null")) {
                BigDecimal CashbackAmount = new BigDecimal(cashBackAmount);
                mAmt2 = mAmt2.add(CashbackAmount);
            }
        }

        try {
            openCardReader(new OpenCardType[]{OpenCardType.SWIPER}, "INR " + df.format(mAmt2) + "\n\nPlease Swipe the card", mAmt, 60L, TimeUnit.SECONDS, CardRule.UN_ALLOW_LOWER);
        } catch (Exception e) {
            if (e instanceof ProcessTimeoutException) {
                disconnectDevice();
                handler.sendMessage(Message.obtain(handler, FAIL, "No Card is Swiped / Inserted. Please try again."));
            } else if (e instanceof DeviceRTException) {
                if (e.getMessage().contains("timeout")) {
                    disconnectDevice();
                    handler.sendMessage(Message.obtain(handler, FAIL, "No Card is Swiped / Inserted. Please try again."));
                } else {
                    if (e.getMessage().contains("Please Swipe the card again.")) {
                        handler.sendMessage(Message.obtain(handler, FAIL, e.getMessage()));
                    } else {
                        handler.sendMessage(Message.obtain(handler, FAIL, "Oops! Something went wrong. Please try again."));
                    }
                    disconnectDevice();
                }
            } else if (e instanceof DeviceOutofLineException) {
                disconnectDevice();
                handler.sendMessage(Message.obtain(handler, FAIL, "Oops! Something went wrong. Please try again."));
            } else {
                disconnectDevice();
                handler.sendMessage(Message.obtain(handler, FAIL, "Oops! Something went wrong. Please try again."));
            }
        }
    }

    /**
     * Disconnects the reader and posts one cancel message as FAIL.
     */
    private void cancelTransaction() {
        disconnectDevice();
        handler.sendMessage(Message.obtain(handler, FAIL, "Transaction cancelled by Merchant/Customer."));
    }

    /**
     * Turns a device event into a result. A success returns the event, and a user cancel returns
     * null. A failure without an exception throws code -100, a runtime exception is rethrown as it
     * is, and a checked exception is wrapped in DeviceRTException 1003.
     */
    private static <T extends AbstractProcessDeviceEvent> T checkEventResult(T t, int defaultExCode) {
        if (!t.isSuccess()) {
            if (t.isUserCanceled()) {
                return null;
            }
            if (t.getException() == null) {
                throw new DeviceRTException(-100, "Unknown exception!" + "defaultExCode:" + defaultExCode);
            }
            if (t.getException() instanceof RuntimeException) {
                throw (RuntimeException) t.getException();
            } else {
                throw new DeviceRTException(1003, "Open card reader meet error!", t.getException());
            }
        } else {
            return t;
        }
    }

    @SuppressWarnings("deprecation")
    public final void clearScreen() {
        try {
            LCD lcd = (LCD) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_LCD);
            if (lcd != null) {
                lcd.clearScreen();
            }
        } catch (Exception e) {
            disconnectDevice();
        }
    }

    /**
     * Posts the user id and token to the server time path and stores the reply's time in
     * serverTime. A non-200 status throws ServiceCallException with the parsed error text, and a
     * 200 reply without a body leaves serverTime unchanged.
     */
    void fetchServerTime() throws ServiceCallException {

        BaseVO baseVO = new BaseVO();

        long userId = sessionStore.loadLong(sessionStore.getCurrentUserLoginId());

        baseVO.setUserId(userId);
        // The token is stored under the user id followed by 'token', so user id 42 reads the key
        // '42token'.
        baseVO.setToken(sessionStore.loadString(sessionStore.loadLong(sessionStore.getCurrentUserLoginId()) + "token"));

        httpCall = RequestServiceFactory.buildBaseService(PAYMENT_HOST_URL + SERVER_TIME_PATH, baseVO);

        byte[] responseBody = httpCall.getResponseBody();

        if (httpCall.getStatusCode() != 200) {
            throw new ServiceCallException(ErrorMessageParser.parseErrorMessage(responseBody));
        } else if (responseBody != null) {
            baseVO = new BaseVO();
            baseVO = (BaseVO) JsonUtils.parseResponse(responseBody, baseVO);
            serverTime = baseVO.getServerTime();
        }
    }

    /**
     * Static, so it acts on the shared manager whichever instance, listener or task calls it.
     */
    public static void disconnectDevice() {
        if (deviceManager != null)
            deviceManager.disconnect();
    }

    /**
     * Passes this instance to ChipResponseTask on a new thread. onEmvFinished sets emvData and the
     * approval flag before calling this. The catch covers only creating and starting the thread.
     */
    private void startCompletionTask() {
        /* Send the chip response to the server */
        try {
            new Thread(new ChipResponseTask(this)).start();
        } catch (Exception e) {
            disconnectDevice();
            handler.sendMessage(Message.obtain(handler, FAIL, "Technical error. Please try again."));
        }
    }

    /**
     * Clears the display and then draws the text with a time value of 5. Like clearScreen, it
     * disconnects on any exception instead of throwing.
     */
    protected final void showLcdMessage(String text) {
        try {
            LCD lcd = (LCD) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_LCD);
            if (lcd != null) {
                lcd.clearScreen();
                lcd.drawWithinTime(text, 5);
            }
        } catch (Exception e) {
            disconnectDevice();
        }
    }

    /**
     * Reads all three tracks encrypted under working key index 1 with the same model string as the
     * chip configuration. A non-success result throws 'Deal to cancel'. The swiper module is
     * fetched before the connection check runs.
     */
    private SwipResult readSwipeResult(int cardType) throws InterruptedException {
        Swiper swiper = (Swiper) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_SWIPER);
        ensureDeviceConnected();

        SwipResult rsltDto = swiper.readEncryptResult(new SwiperReadModel[]{SwiperReadModel.READ_FIRST_TRACK, SwiperReadModel.READ_SECOND_TRACK, SwiperReadModel.READ_THIRD_TRACK}, new WorkingKey(1), "BY_MCP_MODEL");
        if (rsltDto.getRsltType() != SwipResultType.SUCCESS) {
            throw new DeviceRTException(1003, "Deal to cancel");
        }
        return rsltDto;
    }

	/**
	 * Copies the swipe data into hostRequest on the calling thread. It then asks the server on a
	 * new thread whether a PIN is needed. Every exception on that thread disconnects the reader
	 * and posts the exception's own message as FAIL.
	 */
	private void handleSwipeResult(final SwipResult swipRslt, final BigDecimal amt) {

        byte[] track1 = null;
        byte[] track2 = null;
        if (swipRslt != null) {
            track1 = swipRslt.getFirstTrackData();
            track2 = swipRslt.getSecondTrackData();
            /* set data send to host */
            hostRequest.setAmount(AmountFormatter.formatAmount(amt.toString()));
            hostRequest.setKsn(ISOUtils.hexString(swipRslt.getKsn()));
            // Tracks and KSN are sent as hex strings. A missing track stays null rather than
            // becoming an empty string.
            hostRequest.setTrack1(track1 == null ? null : ISOUtils.hexString(track1));
            hostRequest.setTrack2(track2 == null ? null : ISOUtils.hexString(track2));
            hostRequest.setEMVTransaction(false);
            hostRequest.setTerminalId(terminalId);
            hostRequest.setServiceCode(swipRslt.getServiceCode());
            hostRequest.setCardExpireDate(swipRslt.getValidDate());

            if ("Sale with cash back".equalsIgnoreCase(transactionType)) {
                hostRequest.setCashbackAmount(AmountFormatter.formatAmount(cashBackAmount));
            }

            // get PAN
            hostRequest.setMaskedPan(swipRslt.getAccount().getAcctNo());

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        SwipePinAndSchemeVO baseVO = new SwipePinAndSchemeVO();
                        baseVO.setMaskedPan(swipRslt.getAccount().getAcctNo());
                        baseVO.setServiceCode(swipRslt.getServiceCode());

                        baseVO.setTerminalId(terminalId);
                        checkPinPrompt(baseVO, swipRslt, amt);
                    } catch (ServiceCallException e) {
                        disconnectDevice();
                        handler.sendMessage(Message.obtain(handler, FAIL, e.getMessage()));
                    } catch (IOException e) {
                        disconnectDevice();
                        handler.sendMessage(Message.obtain(handler, FAIL, e.getMessage()));
                    } catch (MiuraException e) {
                        disconnectDevice();
                        handler.sendMessage(Message.obtain(handler, FAIL, e.getMessage()));
                    } catch (Exception e) {
                        disconnectDevice();
                        handler.sendMessage(Message.obtain(handler, FAIL, e.getMessage()));
                    }
                }
            }).start();
        } else {
            // A null swipe result posts the no-data message first and then disconnects.
            handler.sendMessage(Message.obtain(handler, FAIL, "No data received from card, Please try again."));
            disconnectDevice();
        }
    }

    /**
     * Posts the card's account number, service code, terminal id, user id and token to the PIN
     * prompt path. On a 200 reply with a body, the PIN flag chooses PIN entry on this thread or
     * TransactionResultTask on a new one. A reply with another status and a body throws
     * ServiceCallException, and a null body does nothing.
     */
    private void checkPinPrompt(SwipePinAndSchemeVO baseVO, SwipResult swipRslt, BigDecimal amt) throws ServiceCallException, IOException,
            MiuraException {

        byte[] responseBody;

        long userId = sessionStore.loadLong(sessionStore.getCurrentUserLoginId());

        baseVO.setUserId(userId);
        baseVO.setToken(sessionStore.loadString(sessionStore.loadLong(sessionStore.getCurrentUserLoginId()) + "token"));

        httpCall = RequestServiceFactory.buildSwipePinService(baseVO, PAYMENT_HOST_URL + IS_PIN_PROMPT_NEEDED_PATH);

        responseBody = httpCall.getResponseBody();

        if (httpCall != null && responseBody != null && httpCall.getStatusCode() == 200) {

            swipePinScheme = new SwipePinAndSchemeVO();
            swipePinScheme = (SwipePinAndSchemeVO) JsonUtils.parseResponse(responseBody, swipePinScheme);

            // Exceptions from PIN entry are handled here, so they never reach the catch blocks in
            // handleSwipeResult. Each one disconnects and posts its own message.
            if (swipePinScheme.isPinFlag()) {

                /* Start pin entry */
                try {
                    startPinEntry(swipRslt, amt);
                } catch (Exception e) {
                    if (e instanceof ProcessTimeoutException) {
                        disconnectDevice();
                        handler.sendMessage(Message.obtain(handler, FAIL, e.getMessage()));
                    } else if (e instanceof DeviceRTException) {
                        disconnectDevice();
                        handler.sendMessage(Message.obtain(handler, FAIL, e.getMessage()));
                    } else {
                        disconnectDevice();
                        handler.sendMessage(Message.obtain(handler, FAIL, e.getMessage()));
                    }
                }
            } else {
                new Thread(new TransactionResultTask(this)).start();
            }
        } else if (httpCall != null && responseBody != null) {
            throw new ServiceCallException(ErrorMessageParser.parseErrorMessage(responseBody));
        }
    }

    /**
     * Starts PIN input bound to the card's account hash, with PinEntryListener taking the result.
     * It does so only when the stored connection parameters exist, are not of type
     * IM81CONNECTOR_V100, and an amount is given. Otherwise it returns without posting any
     * message.
     */
    private void startPinEntry(SwipResult swipRslt, BigDecimal amt) throws Exception {

        try {
            DeviceConnParams connParams = getConnParams();
            if (connParams != null && DeviceConnType.IM81CONNECTOR_V100 != connParams.getConnectType() && amt != null) {
                String acctHash = swipRslt.getAccount().getAcctHashId();
                PinEntryListener pinListener = new PinEntryListener(this);
                startPinInput(acctHash, pinListener);
            }
        } catch (Exception e) {

            disconnectDevice();
            handler.sendMessage(Message.obtain(handler, FAIL, e.getMessage()));

        }
    }

    /**
     * Chooses the endpoint from transactionType: pre-auth, EMI on the payment-option or plain
     * path, or online sale for every other type. A 200 reply is parsed into hostResponse. Any
     * other status clears the screen, disconnects and posts the server's error as FAIL, without
     * throwing.
     */
    void sendHostRequest(HostRequest hostRequest) throws ServiceCallException {

        byte[] responseBody;

        if ("Pre Auth".equalsIgnoreCase(transactionType)) {

            httpCall = RequestServiceFactory.buildCustomerTransactionService(context, hostRequest, PAYMENT_HOST_URL + PRE_AUTH_PATH,
                    transactionType, customerDetails, merchantRefNo);

        } else if ("EMI".equalsIgnoreCase(transactionType)) {

            if (emiWithPaymentOption) {
                httpCall = RequestServiceFactory.buildEmiTransactionService(context, hostRequest, PAYMENT_HOST_URL + EMI_SALE_WITH_PAYMENT_OPTION_PATH,
                        transactionType, customerDetails, merchantRefNo, emiDetails);
            } else {
                httpCall = RequestServiceFactory.buildEmiTransactionService(context, hostRequest, PAYMENT_HOST_URL + EMI_SALE_PATH,
                        transactionType, customerDetails, merchantRefNo, emiDetails);
            }

        } else {
            if("Cash @ POS".equalsIgnoreCase(transactionType)){
                // For 'Cash @ POS', the whole sale amount is also sent in the cash back field. For
                // example, amount '500' sends a formatted 500 there.
                hostRequest.setCashbackAmount(AmountFormatter.formatAmount(amount));
            }
            httpCall = RequestServiceFactory.buildCustomerTransactionService(context, hostRequest, PAYMENT_HOST_URL + ONLINE_SALE_PATH,
                    transactionType, customerDetails, merchantRefNo);

        }


        responseBody = httpCall.getResponseBody();

        if (httpCall.getStatusCode() == 200) {
            hostResponse = new HostResponse();
            hostResponse = (HostResponse) JsonUtils.parseResponse(responseBody, hostResponse);
            // Only a 200 reply updates pinVerified, and a true value posts PIN_VERIFIED with the
            // text 'PIN Received'.
            pinVerified = hostResponse.isPinVerifiedFlag();
            if (pinVerified) {
                handler.sendMessage(Message.obtain(handler, PIN_VERIFIED, "PIN Received"));
            }
        } else {
            clearScreen();
            disconnectDevice();
            handler.sendMessage(Message.obtain(handler, FAIL, ErrorMessageParser.parseErrorMessage(responseBody)));
        }
    }

	 /**
	  * Starts standard PIN entry on the reader and returns at once. It uses working key index 3,
	  * the configured PIN key, the account hash, at most 6 digits and a 30 second timeout. The
	  * entered PIN arrives through the listener, the return value is always null, and a null hash
	  * throws code 1004.
	  */
	 private static PinInputEvent startPinInput(String acctHash, DeviceEventListener<PinInputEvent> listener) throws Exception {

        String msg = "Please enter the PIN";

        if (acctHash == null) {
            throw new DeviceRTException(1004, "AcctHash should not be null!");
        }

        PinInput pinInput = (PinInput) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_PININPUT);

        pinInput.startStandardPinInput(new WorkingKey(3), PinSettings.PinKeyConfig.pinKey, AccountInputType.USE_ACCT_HASH, acctHash, 6,
                new byte[]{0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46, 0x46}, true, msg, 30L, TimeUnit.SECONDS, listener);

        return null;
    }

    /**
     * Reads back the parameters that connectBluetooth stored in the device bundle. It returns null
     * when no device is attached.
     */
    private static DeviceConnParams getConnParams() {
        Device device = deviceManager.getDevice();
        return device == null ? null : (DeviceConnParams) device.getBundle();
    }

    /**
     * Receives the EMV kernel's callbacks for one chip card. onRequestOnline sends ICC data to the
     * host and requests second issuance. onEmvFinished reports the final outcome, onFallback
     * switches to swipe, and onError reports failures.
     */
    private final class EmvListener implements EmvControllerListener {
        @Override
        public void onRequestSelectApplication(EmvTransController controller, EmvTransInfo emvTransInfo) throws Exception {

        }

        @Override
        public void onEmvFinished(boolean isSuccess, EmvTransInfo emvTransInfo) throws Exception {

            // Execute result 252 is reported as a cancel by the merchant or customer, and it is
            // checked before the success flag.
            if (emvTransInfo.getExecuteRslt().intValue() == 252) {
                disconnectDevice();
                handler.sendMessage(Message.obtain(handler, FAIL, "Transaction cancelled by Merchant/Customer."));
            } else if (isSuccess) {
                // On success, the ICC TLV string is rebuilt from the final kernel data and sent
                // through ChipResponseTask with approval true.
                hostRequest.setTransactionApproved(true);
                emvData = buildEmvTlvData(emvTransInfo, tlvTags);
                startCompletionTask();
            } else {
                // The error code bytes are read as an int from offset 0 with length 4. A value of
                // -5 is shown as Application Blocked, and -18 as Card Blocked.
                int errorCode = ISOUtils.bytesToInt(emvTransInfo.getErrorcode(), 0, 4, false);
                if (errorCode == -5) {
                    try {
                        disconnectDevice();
                        showLcdMessage("Application Blocked");
                        handler.sendMessage(Message.obtain(handler, FAIL, "Application Blocked"));
                        return;

                    } catch (Exception e) {
                        disconnectDevice();
                        handler.sendMessage(Message.obtain(handler, FAIL, e.getMessage()));
                    }
                } else if (errorCode == -18) {
                    try {
                        disconnectDevice();
                        showLcdMessage("Card Blocked");
                        handler.sendMessage(Message.obtain(handler, FAIL, "Card Blocked"));
                        return;
                    } catch (Exception e) {
                        handler.sendMessage(Message.obtain(handler, FAIL, e.getMessage()));
                    }
                } else if (emvTransInfo.getExecuteRslt().intValue() == 2 && !secondIssuanceDone) {
                    try {
                        showLcdMessage("The transaction is denial.");
                        disconnectDevice();
                        handler.sendMessage(Message.obtain(handler, FAIL, "The transaction is denial."));
                        return;
                    } catch (Exception e) {
                        disconnectDevice();
                        handler.sendMessage(Message.obtain(handler, FAIL, e.getMessage()));
                    }
                } else {
                    hostRequest.setTransactionApproved(false);
                    emvData = buildEmvTlvData(emvTransInfo, tlvTags);
                    startCompletionTask();
                }
            }

        }

        @Override
        public void onError(EmvTransController controller, Exception e) {
            // The exception text decides the message: text containing 'timeout' reports a time
            // out, and any other text gets a generic failure.
            if (e.getMessage().contains("timeout")) {
                disconnectDevice();
                handler.sendMessage(Message.obtain(handler, FAIL, "Transaction time out!"));
            } else {
                disconnectDevice();
                handler.sendMessage(Message.obtain(handler, FAIL, "Oops! Something went wrong. Please try again."));
            }

        }

        @Override
        public void onFallback(EmvTransInfo emvTrackInfo) throws Exception {
            // Marks the request as a fallback before swiping, so the swipe data added by
            // handleSwipeResult goes out with the flag set. swipeCard blocks this callback until
            // the reader reports.
            hostRequest.setIsFallbackTransaction("true");
            swipeCard();

        }

        @Override
        public void onRequestOnline(final EmvTransController emvController, final EmvTransInfo emvTrackInfo) throws Exception {

            // An error code of -18 already present at the online request stops the flow with Card
            // Blocked, and nothing is sent to the host.
            if (emvTrackInfo.getErrorcode() != null && ISOUtils.bytesToInt(emvTrackInfo.getErrorcode(), 0, 4, false) == -18) {

                try {
                    disconnectDevice();
                    showLcdMessage("Card Blocked");
                    handler.sendMessage(Message.obtain(handler, FAIL, "Card Blocked"));
                } catch (Exception e) {
                    disconnectDevice();
                    handler.sendMessage(Message.obtain(handler, FAIL, e.getMessage()));
                }

            } else {

                // The host call runs on its own thread, so this callback returns at once. Second
                // issuance is requested from that thread when the reply arrives.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        String iccdata = null;

                        try {

                            // The ICC data is sent as bytes decoded from the same hex TLV string
                            // that buildEmvTlvData produces.
                            hostRequest.setIccData(ISOUtil.hex2byte(buildEmvTlvData(emvTrackInfo, tlvTags)));
                            hostRequest.setTerminalId(terminalId);
                            hostRequest.setEMVTransaction(true);
                            sendHostRequest(hostRequest);
                            if (hostResponse != null && hostResponse.getICCData() != null) {
                                /* Response received */
                                iccdata = ISOUtil.hexString(hostResponse.getICCData());

                                // Set before secondIssuance is called, so a later onEmvFinished
                                // already sees that the online round took place.
                                secondIssuanceDone = true;

                                final SimpleTLVPackage responsePackage = new SimpleTLVPackage();
                                // The reply's ICC hex is converted back to bytes and unpacked.
                                // Tags 0x89, 0x91 and 0x8A fill the authorisation code, the issuer
                                // authentication data and the response code. Templates 0x71 and
                                // 0x72 are added only when present.
                                responsePackage.unpack(ISOUtils.str2bcd(iccdata, true));
                                SecondIssuanceRequest second = new SecondIssuanceRequest();
                                second.setAuthorisationCode(responsePackage.getValue(0x89));
                                second.setIssuerAuthenticationData(responsePackage.getValue(0x91));
                                second.setAuthorisationResponseCode(new String(responsePackage.getValue(0x8A)));
                                if (responsePackage.getValue(0x71) != null)
                                    second.setIssuerScriptTemplate1(responsePackage.getValue(0x71));
                                if (responsePackage.getValue(0x72) != null)
                                    second.setIssuerScriptTemplate2(responsePackage.getValue(0x72));
                                // 二次校验用的参数，包含上面的返回值。
                                emvController.secondIssuance(second);
                            }
                        } catch (ServiceCallException e) {
                            // A failed host call is posted as TRANSACTION_PENDING rather than
                            // FAIL, for service exceptions and for any other exception alike.
                            clearScreen();
                            handler.sendMessage(Message.obtain(handler, TRANSACTION_PENDING, e.getMessage()));
                            disconnectDevice();
                        } catch (Exception e) {
                            clearScreen();
                            disconnectDevice();
                            handler.sendMessage(Message.obtain(handler, TRANSACTION_PENDING, e.getMessage()));
                        }
                    }
                }).start();
            }

        }

        @Override
        public void onRequestTransferConfirm(EmvTransController controller, EmvTransInfo transInfo) throws Exception {

        }

        @Override
        public void onRequestPinEntry(EmvTransController controller, EmvTransInfo transInfo) throws Exception {


        }
    }

    /**
     * Builds the hex ICC string. First come the tags of tlvTagList that have a value, in list
     * order. Then follow the masked PAN as C4, the script results as DF31, the KSN as C0 (with C1
     * and the online PIN as C7 when the KSN is longer than 10 bytes), and the PBOC 55 data as C2.
     * Each element is appended, found again and packed as full tag-length-value hex.
     */
    private String buildEmvTlvData(EmvTransInfo emvTrackInfo, List<Integer> tlvTagList) {

        TLVPackage external = emvTrackInfo.getExternalPackage();
        TLVMsg tlvMsg;
        StringBuffer iccStringBuf = new StringBuffer();

        if (external != null) {
            for (int i = 0; i < tlvTagList.size(); ++i) {
                // Appends the tag again with its current value. Only tags whose value is non-null
                // are packed into the output.
                external.append(tlvTagList.get(i), external.getValue(tlvTagList.get(i)));
                if (external.getValue(tlvTagList.get(i)) != null) {
                    tlvMsg = external.find(tlvTagList.get(i));
                    iccStringBuf.append(ISOUtils.hexString(tlvMsg.pack()));
                }
            }
        }

        String cardNumber = emvTrackInfo.getCardNo();

        if (cardNumber == null) {
            // Without a card number, the PAN is the hex of the track 2 equivalent data up to the
            // first D. For example, '4111111111111111D' followed by more digits gives
            // '4111111111111111'.
            int index = ISOUtils.hexString(emvTrackInfo.getTrack_2_eqv_data()).indexOf("D");
            cardNumber = ISOUtils.hexString(emvTrackInfo.getTrack_2_eqv_data()).substring(0, index);
        }

        // An odd number of digits is padded with F to fill whole bytes, so 15 digits become 16
        // characters.
        if (cardNumber.length() % 2 == 1) {
            StringBuffer sb = new StringBuffer(cardNumber);
            sb.append("F");
            cardNumber = sb.toString();
        }

        try {
            // Mask the PAN with 'F', keeping the leading and trailing digits
            int start = maskLeading;
            // With the defaults, a 16-character PAN has start 6 and end 12 and gets six F, so
            // '4111111111111111' becomes '411111FFFFFF1111'. A padded 15-digit PAN
            // '123456789012345F' becomes '123456FFFFFF345F'.
            int end = cardNumber.length() - maskTrailing;
            if (cardNumber != null && !cardNumber.equals("")) {
                if (start < 0) {
                    start = 0;
                }
                if (end > cardNumber.length()) {
                    end = cardNumber.length();
                }
                // An 8-character PAN gives end 4 against start 6, so this throws.
                if (start > end) {
                    throw new Exception("End index cannot be greater than start index");
                }
                int maskLength = end - start;
                if (maskLength != 0) {
                    // The run of F comes from repeat, and a null result counts as an empty mask.
                    String mask = ErrorMessageParser.repeat('F', maskLength);
                    if (mask == null) {
                        mask = "";
                    }
                    cardNumber = cardNumber.substring(0, start) + mask + cardNumber.substring(end);
                }
            } else {
                cardNumber = "";
            }

            external.append(0xC4, cardNumber);
            tlvMsg = external.find(0xC4);
            iccStringBuf.append(ISOUtils.hexString(tlvMsg.pack()));
        } catch (Exception e) {
            // the masked PAN is left out when masking fails
        }

        if (emvTrackInfo.getScriptExecuteRslt() != null) {
            external.append(0xDF31, emvTrackInfo.getScriptExecuteRslt());
            tlvMsg = external.find(0xDF31);
            iccStringBuf.append(ISOUtils.hexString(tlvMsg.pack()));
        }

        if (emvTrackInfo.getKsn() != null) {
            // For a KSN longer than 10 bytes, the first 10 bytes go into C0 and the next 10 into
            // C1, so a 20-byte value splits into two halves. The online PIN block is added as C7
            // only in this branch.
            if (emvTrackInfo.getKsn().length > 10) {
                String data = ISOUtils.hexString(emvTrackInfo.getKsn(), 0, 10);
                byte[] temp = ISOUtils.hex2byte(data);
                external.append(0xC0, temp);
                tlvMsg = external.find(0xC0);
                iccStringBuf.append(ISOUtils.hexString(tlvMsg.pack()));

                data = ISOUtils.hexString(emvTrackInfo.getKsn(), 10, 10);
                temp = ISOUtils.hex2byte(data);
                external.append(0xC1, temp);
                tlvMsg = external.find(0xC1);
                iccStringBuf.append(ISOUtils.hexString(tlvMsg.pack()));

                if (emvTrackInfo.getOnLinePin() != null) {
                    byte[] pinData = emvTrackInfo.getOnLinePin();
                    external.append(0xc7, pinData);
                    tlvMsg = external.find(0xC7);
                    iccStringBuf.append(ISOUtils.hexString(tlvMsg.pack()));
                }

            } else {
                // A KSN of 10 bytes or fewer goes into C0 whole.
                external.append(0xC0, emvTrackInfo.getKsn());
                iccStringBuf.append(ISOUtils.hexString(external.find(0xc0).pack()));
            }
        }
        // pboc 55 datas
        if (emvTrackInfo.getPboc_55_DATA() != null) {
            external.append(0xC2, emvTrackInfo.getPboc_55_DATA());
            tlvMsg = external.find(0xC2);
            iccStringBuf.append(ISOUtils.hexString(tlvMsg.pack()));
        }
        return iccStringBuf.toString();
    }

    /**
     * Requests a key envelope for the reader. It reads the serial number and the PIN module's
     * public key, then posts the modulus hex with the terminal id, user id and token as JSON to
     * RKI_URL. On response code '000' with a usable envelope, it starts DukptKeyLoader on a new
     * thread. Other outcomes disconnect and post FAIL, except a 200 reply without a body, which
     * posts nothing.
     */
    void fetchDigitalEnvelope() {

        DeviceInfo deviceInfo;
        if (deviceManager.getDevice().isAlive()) {
            deviceInfo = deviceManager.getDevice().getDeviceInfo();
            terminalId = deviceInfo.getSN();

            pinInput = (PinInput) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_PININPUT);
            // Asks for public key index 1 with NOKEY_TYPE. A null key ends setup and stores the
            // FAIL marker.
            PublicKey dukPublicKey = pinInput.getPublicKey(LoadPKType.NOKEY_TYPE, 1);

            if (dukPublicKey != null) {

                byte[] byte64Mod = dukPublicKey.getPkModule();

                // Only the key's modulus is sent, as a hex string.
                String modulus = ISOUtil.hexString(byte64Mod);

                /* RKI url request */

                try {

                    byte[] responseBody;

                    RKI_Checkvo rkiCheckvo = new RKI_Checkvo();
                    rkiCheckvo.setRsaPublicKey(modulus);
                    rkiCheckvo.setTerminalID(terminalId);
                    rkiCheckvo.setToken(sessionStore.loadString(sessionStore.loadLong(sessionStore.getCurrentUserLoginId()) + "token"));
                    rkiCheckvo.setUserID(sessionStore.loadLong(sessionStore.getCurrentUserLoginId()));

                    HttpRequestSender rkiCall = new HttpRequestSender(RKI_URL);
                    rkiCall.addHeader(HttpRequestSender.CONTENT_TYPE_HEADER, HttpRequestSender.JSON_CONTENT_TYPE);
                    byte[] request = JsonUtils.toJsonBytes(rkiCheckvo);

                    // The body is posted only when JSON serialisation produced bytes. The status
                    // and body below are read in either case.
                    if (request != null) {
                        ArrayList<HttpEntity> entityList = new ArrayList<HttpEntity>();
                        HttpEntity entity = new ByteArrayEntity(request);
                        entityList.add(entity);
                        rkiCall.post(entityList);
                    }

                    // The RKI sender is also stored in httpCall, like the senders of every other
                    // network call.
                    httpCall = rkiCall;
                    responseBody = httpCall.getResponseBody();

                    if (httpCall.getStatusCode() == 200) {
                        if (responseBody != null) {
                            RKI_Checkvo rki_checkvo;
                            rki_checkvo = new RKI_Checkvo();
                            rki_checkvo = (RKI_Checkvo) JsonUtils.parseResponse(responseBody, rki_checkvo);
                            // Response code '000' is the only accepted code, compared
                            // case-insensitively. The envelope must also be non-null, non-empty
                            // and not the text 'null'.
                            if (rki_checkvo.getResponseCode() != null && !rki_checkvo.getResponseCode().isEmpty() && rki_checkvo.getResponseCode().equalsIgnoreCase("000")) {

                                if (rki_checkvo.getDigitalEnvelope() != null && !rki_checkvo.getDigitalEnvelope().isEmpty() && !rki_checkvo.getDigitalEnvelope().equals("null")) {
                                    final String digitalEnvelope = rki_checkvo.getDigitalEnvelope();

                                    new Thread(new DukptKeyLoader(this, digitalEnvelope)).start();

                                } else {
                                    disconnectDevice();
                                    handler.sendMessage(Message.obtain(handler, FAIL, "Software update failed. please contact support team.\nMPAY-100143"));
                                }
                            } else {
                                disconnectDevice();
                                handler.sendMessage(Message.obtain(handler, FAIL, "Temporarily service not avaliable"));
                            }
                        }
                    } else {
                        disconnectDevice();
                        handler.sendMessage(Message.obtain(handler, FAIL, ErrorMessageParser.parseErrorMessage(responseBody)));
                    }
                } catch (Exception e) {
                    disconnectDevice();
                    handler.sendMessage(Message.obtain(handler, FAIL, e.getMessage()));
                }

            } else {
                disconnectDevice();
                // A missing public key or a reader that is not alive stores the FAIL marker. HTTP
                // failures in this method do not store it.
                sessionStore.setStringValue(terminalId, "FAIL");
                sessionStore.commit();
                handler.sendMessage(Message.obtain(handler, FAIL, "Software update failed. please contact support team."));
            }
        } else {
            disconnectDevice();
            sessionStore.setStringValue(terminalId, "FAIL");
            sessionStore.commit();
            handler.sendMessage(Message.obtain(handler, FAIL, "Device connection refused"));
        }
    }

    /**
     * Same envelope request as fetchDigitalEnvelope, except that the caller supplies the modulus
     * and RequestServiceFactory builds the sender. An accepted envelope goes to
     * processDigitalEnvelope, and the failure messages match.
     */
    private void requestDigitalEnvelope(String rsaPublicKey) {

        byte[] responseBody;

        try {

            RKI_Checkvo rkiCheckvo = new RKI_Checkvo();
            rkiCheckvo.setRsaPublicKey(rsaPublicKey);

            rkiCheckvo.setTerminalID(terminalId);
            rkiCheckvo.setToken(sessionStore.loadString(sessionStore.loadLong(sessionStore.getCurrentUserLoginId()) + "token"));
            rkiCheckvo.setUserID(sessionStore.loadLong(sessionStore.getCurrentUserLoginId()));
            httpCall = RequestServiceFactory.buildRkiCheckService(RKI_URL, rkiCheckvo);

            responseBody = httpCall.getResponseBody();

            if (httpCall.getStatusCode() == 200) {
                if (responseBody != null) {
                    RKI_Checkvo rki_checkvo = new RKI_Checkvo();
                    rki_checkvo = (RKI_Checkvo) JsonUtils.parseResponse(responseBody, rki_checkvo);
                    if (rki_checkvo.getResponseCode() != null && !rki_checkvo.getResponseCode().isEmpty() && rki_checkvo.getResponseCode().equalsIgnoreCase("000")) {
                        if (rki_checkvo.getDigitalEnvelope() != null && !rki_checkvo.getDigitalEnvelope().isEmpty() && !rki_checkvo.getDigitalEnvelope().equals("null")) {
                            final String digitalEnvelope = rki_checkvo.getDigitalEnvelope();
                            processDigitalEnvelope(digitalEnvelope);
                        } else {
                            disconnectDevice();
                            handler.sendMessage(Message.obtain(handler, FAIL, "Software update failed. please contact support team.\nMPAY-100143"));
                        }
                    } else {
                        disconnectDevice();
                        handler.sendMessage(Message.obtain(handler, FAIL, "Temporarily service not avaliable"));
                    }
                }
            } else {
                disconnectDevice();
                handler.sendMessage(Message.obtain(handler, FAIL, ErrorMessageParser.parseErrorMessage(responseBody)));

            }
        } catch (Exception e) {
            disconnectDevice();
            handler.sendMessage(Message.obtain(handler, FAIL, e.getMessage()));

        }
    }

    /**
     * Starts DukptKeyLoader with this instance and the envelope on a new thread, and returns at
     * once.
     */
    private void processDigitalEnvelope(String digitalEnvelope) {
        new Thread(new DukptKeyLoader(this, digitalEnvelope)).start();

    }

    /**
     * Writes the same AID table as the no-key branch of startTransaction, in the same order, then
     * starts EmvKeyLoader. The first addAID that fails stops the remaining entries, stores the
     * FAIL marker and posts the error text.
     */
    private void loadAidConfigs() {
        try {
            addAidConfig(EmvAids.aid1, 0, EmvAids.appVersion1, EmvAids.tacDefault1, EmvAids.tacOnline1,
                    EmvAids.tacDenial1, EmvAids.floorLimit1,
                    EmvAids.threshold1, 0, 0, EmvAids.ddol1, 1, EmvAids.ecTransLimit1,
                    EmvAids.offlineFloorLimit1, EmvAids.nciccTransLimit1, EmvAids.cvmLimit1, 4);

            addAidConfig(EmvAids.aid2, 0, EmvAids.appVersion2, EmvAids.tacDefault2, EmvAids.tacOnline2,
                    EmvAids.tacDenial2, EmvAids.floorLimit2,
                    EmvAids.threshold2, 0, 0, EmvAids.ddol2, 1, EmvAids.ecTransLimit2,
                    EmvAids.offlineFloorLimit2, EmvAids.nciccTransLimit2, EmvAids.cvmLimit2, 4);

            addAidConfig(EmvAids.aid3, 0, EmvAids.appVersion3, EmvAids.tacDefault3, EmvAids.tacOnline3,
                    EmvAids.tacDenial3, EmvAids.floorLimit3,
                    EmvAids.threshold3, 0, 0, EmvAids.ddol3, 1, EmvAids.ecTransLimit3,
                    EmvAids.offlineFloorLimit3, EmvAids.nciccTransLimit3, EmvAids.cvmLimit3, 4);

            addAidConfig(EmvAids.aid4, 0, EmvAids.appVersion4, EmvAids.tacDefault4, EmvAids.tacOnline4,
                    EmvAids.tacDenial4, EmvAids.floorLimit4,
                    EmvAids.threshold4, 0, 0, EmvAids.ddol4, 1, EmvAids.ecTransLimit4,
                    EmvAids.offlineFloorLimit4, EmvAids.nciccTransLimit4, EmvAids.cvmLimit4, 32);

            addAidConfig(EmvAids.aid5, 0, EmvAids.appVersion5, EmvAids.tacDefault5, EmvAids.tacOnline5,
                    EmvAids.tacDenial5, EmvAids.floorLimit5,
                    EmvAids.threshold5, 0, 0, EmvAids.ddol5, 1, EmvAids.ecTransLimit5,
                    EmvAids.offlineFloorLimit5, EmvAids.nciccTransLimit5, EmvAids.cvmLimit5, 32);

            addAidConfig(EmvAids.aid6, 0, EmvAids.appVersion6, EmvAids.tacDefault6, EmvAids.tacOnline6,
                    EmvAids.tacDenial6, EmvAids.floorLimit6,
                    EmvAids.threshold6, 0, 0, EmvAids.ddol6, 1, EmvAids.ecTransLimit6,
                    EmvAids.offlineFloorLimit6, EmvAids.nciccTransLimit6, EmvAids.cvmLimit6, 32);

            addAidConfig(EmvAids.aid7, 0, EmvAids.appVersion7, EmvAids.tacDefault7, EmvAids.tacOnline7,
                    EmvAids.tacDenial7, EmvAids.floorLimit7,
                    EmvAids.threshold7, 0, 0, EmvAids.ddol7, 1, EmvAids.ecTransLimit7,
                    EmvAids.offlineFloorLimit7, EmvAids.nciccTransLimit7, EmvAids.cvmLimit7, 32);

            addAidConfig(EmvAids.aid8, 0, EmvAids.appVersion8, EmvAids.tacDefault8, EmvAids.tacOnline8,
                    EmvAids.tacDenial8, EmvAids.floorLimit8,
                    EmvAids.threshold8, 0, 0, EmvAids.ddol8, 1, EmvAids.ecTransLimit8,
                    EmvAids.offlineFloorLimit8, EmvAids.nciccTransLimit8, EmvAids.cvmLimit8, 32);

            addAidConfig(EmvAids.aid9, 0, EmvAids.appVersion9, EmvAids.tacDefault9, EmvAids.tacOnline9,
                    EmvAids.tacDenial9, EmvAids.floorLimit9,
                    EmvAids.threshold9, 0, 0, EmvAids.ddol9, 1, EmvAids.ecTransLimit9,
                    EmvAids.offlineFloorLimit9, EmvAids.nciccTransLimit9, EmvAids.cvmLimit9, 32);

            addAidConfig(EmvAids.aid10, 0, EmvAids.appVersion10, EmvAids.tacDefault10, EmvAids.tacOnline10,
                    EmvAids.tacDenial10, EmvAids.floorLimit10,
                    EmvAids.threshold10, 0, 0, EmvAids.ddol10, 1, EmvAids.ecTransLimit10,
                    EmvAids.offlineFloorLimit10, EmvAids.nciccTransLimit10, EmvAids.cvmLimit10, 32);

            addAidConfig(EmvAids.aid4, 0, EmvAids.appVersion4, EmvAids.tacDefault4, EmvAids.tacOnline4,
                    EmvAids.tacDenial4, EmvAids.floorLimit4,
                    EmvAids.threshold4, 0, 0, EmvAids.ddol4, 1, EmvAids.ecTransLimit4,
                    EmvAids.offlineFloorLimit11, EmvAids.nciccTransLimit11, EmvAids.cvmLimit11, 32);

            addAidConfig(EmvAids.aid5, 0, EmvAids.appVersion5, EmvAids.tacDefault5, EmvAids.tacOnline5,
                    EmvAids.tacDenial5, EmvAids.floorLimit5,
                    EmvAids.threshold5, 0, 0, EmvAids.ddol5, 1, EmvAids.ecTransLimit5,
                    EmvAids.offlineFloorLimit12, EmvAids.nciccTransLimit12, EmvAids.cvmLimit12, 32);

            addAidConfig(EmvAids.aid6, 0, EmvAids.appVersion6, EmvAids.tacDefault6, EmvAids.tacOnline6,
                    EmvAids.tacDenial6, EmvAids.floorLimit6,
                    EmvAids.threshold6, 0, 0, EmvAids.ddol6, 1, EmvAids.ecTransLimit6,
                    EmvAids.offlineFloorLimit13, EmvAids.nciccTransLimit13, EmvAids.cvmLimit13, 32);

            addAidConfig(EmvAids.aid7, 0, EmvAids.appVersion7, EmvAids.tacDefault7, EmvAids.tacOnline7,
                    EmvAids.tacDenial7, EmvAids.floorLimit7,
                    EmvAids.threshold7, 0, 0, EmvAids.ddol7, 1, EmvAids.ecTransLimit7,
                    EmvAids.offlineFloorLimit14, EmvAids.nciccTransLimit14, EmvAids.cvmLimit14, 32);

            addAidConfig(EmvAids.aid8, 0, EmvAids.appVersion8, EmvAids.tacDefault8, EmvAids.tacOnline8,
                    EmvAids.tacDenial8, EmvAids.floorLimit8,
                    EmvAids.threshold8, 0, 0, EmvAids.ddol8, 1, EmvAids.ecTransLimit8,
                    EmvAids.offlineFloorLimit15, EmvAids.nciccTransLimit15, EmvAids.cvmLimit15, 32);

            addAidConfig(EmvAids.aid9, 0, EmvAids.appVersion9, EmvAids.tacDefault9, EmvAids.tacOnline9,
                    EmvAids.tacDenial9, EmvAids.floorLimit9,
                    EmvAids.threshold9, 0, 0, EmvAids.ddol9, 1, EmvAids.ecTransLimit9,
                    EmvAids.offlineFloorLimit16, EmvAids.nciccTransLimit16, EmvAids.cvmLimit16, 32);

            addAidConfig(EmvAids.aid10, 0, EmvAids.appVersion10, EmvAids.tacDefault10, EmvAids.tacOnline10,
                    EmvAids.tacDenial10, EmvAids.floorLimit10,
                    EmvAids.threshold10, 0, 0, EmvAids.ddol10, 1, EmvAids.ecTransLimit10,
                    EmvAids.offlineFloorLimit17, EmvAids.nciccTransLimit17, EmvAids.cvmLimit17, 32);

            addAidConfig(EmvAids.aid18, 0, EmvAids.appVersion18, EmvAids.tacDefault18, EmvAids.tacOnline18,
                    EmvAids.tacDenial18, EmvAids.floorLimit18,
                    EmvAids.threshold18, 0, 0, EmvAids.ddol18, 1, EmvAids.ecTransLimit18,
                    EmvAids.offlineFloorLimit18, EmvAids.nciccTransLimit18, EmvAids.cvmLimit18, 136);

            addAidConfig(EmvAids.aid19, 0, EmvAids.appVersion19, EmvAids.tacDefault19, EmvAids.tacOnline19,
                    EmvAids.tacDenial19, EmvAids.floorLimit19,
                    EmvAids.threshold19, 0, 0, EmvAids.ddol19, 1, EmvAids.ecTransLimit19,
                    EmvAids.offlineFloorLimit19, EmvAids.nciccTransLimit19, EmvAids.cvmLimit19, 136);

            addAidConfig(EmvAids.aid20, 0, EmvAids.appVersion20, EmvAids.tacDefault20, EmvAids.tacOnline20,
                    EmvAids.tacDenial20, EmvAids.floorLimit20,
                    EmvAids.threshold20, 0, 0, EmvAids.ddol20, 1, EmvAids.ecTransLimit20,
                    EmvAids.offlineFloorLimit20, EmvAids.nciccTransLimit20, EmvAids.cvmLimit20, 136);

            addAidConfig(EmvAids.aid21, 0, EmvAids.appVersion21, EmvAids.tacDefault21, EmvAids.tacOnline21,
                    EmvAids.tacDenial21, EmvAids.floorLimit21,
                    EmvAids.threshold21, 0, 0, EmvAids.ddol21, 1, EmvAids.ecTransLimit21,
                    EmvAids.offlineFloorLimit21, EmvAids.nciccTransLimit21, EmvAids.cvmLimit21, 136);

            addAidConfig(EmvAids.aid22, 0, EmvAids.appVersion22, EmvAids.tacDefault22, EmvAids.tacOnline22,
                    EmvAids.tacDenial22, EmvAids.floorLimit22,
                    EmvAids.threshold22, 0, 0, EmvAids.ddol22, 1, EmvAids.ecTransLimit22,
                    EmvAids.offlineFloorLimit22, EmvAids.nciccTransLimit22, EmvAids.cvmLimit22, 136);

            addAidConfig(EmvAids.aid23, 0, EmvAids.appVersion23, EmvAids.tacDefault23, EmvAids.tacOnline23,
                    EmvAids.tacDenial23, EmvAids.floorLimit23,
                    EmvAids.threshold23, 0, 0, EmvAids.ddol23, 1, EmvAids.ecTransLimit23,
                    EmvAids.offlineFloorLimit23, EmvAids.nciccTransLimit23, EmvAids.cvmLimit23, 136);

            addAidConfigWithRisk(EmvAids.aid24, 0, EmvAids.appVersion24, EmvAids.tacDefault24, EmvAids.tacOnline24,
                    EmvAids.tacDenial24, EmvAids.floorLimit24,
                    EmvAids.threshold24, 0, 0, EmvAids.ddol24, 1, EmvAids.ecTransLimit24,
                    EmvAids.offlineFloorLimit24, EmvAids.nciccTransLimit24, EmvAids.cvmLimit24, 8, EmvAids.riskData24);

            addAidConfigWithRisk(EmvAids.aid25, 0, EmvAids.appVersion25, EmvAids.tacDefault25, EmvAids.tacOnline25,
                    EmvAids.tacDenial25, EmvAids.floorLimit25,
                    EmvAids.threshold25, 0, 0, EmvAids.ddol25, 1, EmvAids.ecTransLimit25,
                    EmvAids.offlineFloorLimit25, EmvAids.nciccTransLimit25, EmvAids.cvmLimit25, 8, EmvAids.riskData25);
            startEmvKeyLoader();
        } catch (Exception e) {
            disconnectDevice();
            sessionStore.setStringValue(terminalId, "FAIL");
            sessionStore.commit();
            handler.sendMessage(Message.obtain(handler, FAIL, e.getMessage()));
        }
    }

    /**
     * Builds one AIDConfig from the AID, version, action codes, floor limit, threshold, DDOL,
     * contactless limits and risk management data, and adds it to the EMV module. The selection
     * indicator and both random selection percentages are set to 0, online PIN and EC capability
     * to 1, and the core config type to 8. A false from addAID throws.
     */
    @SuppressWarnings("deprecation")
    private static void addAidConfigWithRisk(byte[] Aid,
                                             int AppSelectIndicator,
                                             byte[] AppVersionNumberTerminal,
                                             byte[] TacDefault,
                                             byte[] TacOnLine,
                                             byte[] TacDenial,
                                             byte[] TerminalFloorLimit,
                                             byte[] ThresholdValueForBiasedRandomSelection,
                                             int MaxTargetPercentageForBiasedRandomSelection,
                                             int TargetPercentageForRandomSelection,
                                             byte[] DefaultDDOL,
                                             int OnLinePinCapability,
                                             byte[] EcTransLimit,
                                             byte[] NciccOffLineFloorLimit,
                                             byte[] NciccTransLimit,
                                             byte[] NciccCVMLimit,
                                             int CoreConfigType,
                                             byte[] RiskManagementData) throws Exception {

        EmvModule mEmv = (EmvModule) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_EMV);
        AIDConfig aidConfig = new AIDConfig();

        aidConfig.setAid(Aid);
        aidConfig.setAppSelectIndicator(0);
        aidConfig.setAppVersionNumberTerminal(AppVersionNumberTerminal);
        aidConfig.setTacDefault(TacDefault);
        aidConfig.setTacOnLine(TacOnLine);
        aidConfig.setTacDenial(TacDenial);
        aidConfig.setDefaultDDOL(DefaultDDOL);
        aidConfig.setTerminalFloorLimit(TerminalFloorLimit);
        aidConfig.setThresholdValueForBiasedRandomSelection(ThresholdValueForBiasedRandomSelection);
        aidConfig.setMaxTargetPercentageForBiasedRandomSelection(0);
        aidConfig.setTargetPercentageForRandomSelection(0);
        aidConfig.setDefaultDDOL(DefaultDDOL);
        aidConfig.setOnLinePinCapability(1);
        // 电子现金操作参数
        aidConfig.setEcTransLimit(EcTransLimit);
        aidConfig.setNciccOffLineFloorLimit(NciccOffLineFloorLimit);
        aidConfig.setNciccTransLimit(NciccTransLimit);
        aidConfig.setNciccCVMLimit(NciccCVMLimit);
        aidConfig.setEcCapability(1);

        aidConfig.setCoreConfigType(8);
        aidConfig.setRiskManagmentData(RiskManagementData);

        boolean issuccess = mEmv.addAID(aidConfig);
        if (!issuccess) {
            throw new Exception("Software update failed. please contact support team.");
        }

    }

    /**
     * Builds one AIDConfig like addAidConfigWithRisk, but without risk data, and takes the core
     * config type from the caller (4, 32 or 136 here). A false from addAID throws the update
     * failure text, which startTransaction posts as FAIL.
     */
    @SuppressWarnings("deprecation")
    private static void addAidConfig(byte[] Aid,
                                     int AppSelectIndicator,
                                     byte[] AppVersionNumberTerminal,
                                     byte[] TacDefault,
                                     byte[] TacOnLine,
                                     byte[] TacDenial,
                                     byte[] TerminalFloorLimit,
                                     byte[] ThresholdValueForBiasedRandomSelection,
                                     int MaxTargetPercentageForBiasedRandomSelection,
                                     int TargetPercentageForRandomSelection,
                                     byte[] DefaultDDOL,
                                     int OnLinePinCapability,
                                     byte[] EcTransLimit,
                                     byte[] NciccOffLineFloorLimit,
                                     byte[] NciccTransLimit,
                                     byte[] NciccCVMLimit,
                                     int CoreConfigType) throws Exception {

        EmvModule mEmv = (EmvModule) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_EMV);
        AIDConfig aidConfig = new AIDConfig();

        aidConfig.setAid(Aid);
        aidConfig.setAppSelectIndicator(0);
        aidConfig.setAppVersionNumberTerminal(AppVersionNumberTerminal);
        aidConfig.setTacDefault(TacDefault);
        aidConfig.setTacOnLine(TacOnLine);
        aidConfig.setTacDenial(TacDenial);
        aidConfig.setDefaultDDOL(DefaultDDOL);
        aidConfig.setTerminalFloorLimit(TerminalFloorLimit);
        aidConfig.setThresholdValueForBiasedRandomSelection(ThresholdValueForBiasedRandomSelection);
        aidConfig.setMaxTargetPercentageForBiasedRandomSelection(0);
        aidConfig.setTargetPercentageForRandomSelection(0);
        aidConfig.setDefaultDDOL(DefaultDDOL);
        aidConfig.setOnLinePinCapability(1);
        // 电子现金操作参数
        aidConfig.setEcTransLimit(EcTransLimit);
        aidConfig.setNciccOffLineFloorLimit(NciccOffLineFloorLimit);
        aidConfig.setNciccTransLimit(NciccTransLimit);
        aidConfig.setNciccCVMLimit(NciccCVMLimit);
        aidConfig.setEcCapability(1);

        aidConfig.setCoreConfigType(CoreConfigType);

        boolean issuccess = mEmv.addAID(aidConfig);
        if (!issuccess) {
            throw new Exception("Software update failed. please contact support team.\nMPAY-100144");
        }

    }

	/**
	 * Starts EmvKeyLoader with this instance on a new thread.
	 */
	private void startEmvKeyLoader() {
		new Thread(new EmvKeyLoader(this)).start();

	}

	/**
	 * Adds one CA public key under the given RID. The key is built from the index, modulus,
	 * exponent, checksum and expiry, plus the two fixed values 1 and 1. A false from the module
	 * throws.
	 */
	protected static void addCaPublicKey(EmvModule mEmv, int caIndex, byte[] Rid, byte[] pkmodule, byte[] pkExponent, byte[] sha1CheckSum, String expdate)
            throws Exception {

        CAPublicKey caKey = new CAPublicKey(caIndex, 1, 1, pkmodule, pkExponent, sha1CheckSum, expdate);
        boolean issuccess = mEmv.addCAPublicKey(Rid, caKey);
        if (!issuccess) {
            throw new Exception("Software update failed. please contact support team.\nMPAY-100145");
        }
    }

	/**
	 * Clears card data from a finished transaction: the PED log, ICC data, both KSNs, tracks, PIN
	 * data, PAN, masked track, expiry, service code and TC, plus the response's ICC and print
	 * data. It also resets every card flag to false. The transaction's request and response
	 * objects must both be non-null.
	 */
	protected static void clearSensitiveData(TransactionVO transactionVO) {

		transactionVO.setPedLog(null);
		transactionVO.getHostRequest().setIccData(null);
		transactionVO.getHostRequest().setKsn(null);
		transactionVO.getHostRequest().setPinKsn(null);
		transactionVO.getHostRequest().setTrack1(null);
		transactionVO.getHostRequest().setTrack2(null);
		transactionVO.getHostRequest().setPinData(null);
		transactionVO.getHostRequest().setSwipeTransaction(false);
		transactionVO.getHostRequest().setEMVTransaction(false);
		transactionVO.getHostRequest().setIsFallbackTransaction(null);
		transactionVO.getHostRequest().setTerminalDeclined(false);
		transactionVO.getHostRequest().setCardExpireDate(null);
		transactionVO.getHostRequest().setMaskedPan(null);
		transactionVO.getHostRequest().setServiceCode(null);
		transactionVO.getHostRequest().setMaskedTrack(null);
		transactionVO.getHostRequest().setCardRemovedFromSlotFlag(false);
		transactionVO.getHostRequest().setTC(null);
		transactionVO.getHostRequest().setPinData(null);
		transactionVO.getHostRequest().setMaskedPan(null);
		transactionVO.getHostResponse().setICCData(null);
		transactionVO.getHostResponse().setPrintData(null);

    }
}
