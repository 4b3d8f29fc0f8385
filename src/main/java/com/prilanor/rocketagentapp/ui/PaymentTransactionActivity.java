/*
 * Runs a card-device payment, or reads a device serial number, through the PaymentInitialization
 * SDK over Bluetooth. onCreate reads the device, mode, amount and reference from intent extras and
 * shows a loader. onStart makes sure Bluetooth is on, and onResume starts the device call once,
 * guarded by checkFlag. SDK results come back as Message codes to the main-thread handler, which
 * cancels the loader and shows a toast or a dialog. Most of those dialogs finish the activity.
 */
package com.prilanor.rocketagentapp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.Toast;

import com.pnsol.sdk.interfaces.DeviceCommunicationMode;
import com.pnsol.sdk.interfaces.PaymentTransactionConstants;
import com.pnsol.sdk.payment.PaymentInitialization;
import com.pnsol.sdk.vo.TransactionVO;
import com.prilanor.rocketagentapp.R;

public class PaymentTransactionActivity extends Activity implements
        PaymentTransactionConstants, DeviceCommunicationMode {

    /**
     * Request code for the system Bluetooth-enable prompt started in onStart.
     */
    public static final int REQUEST_ENABLE_BT = 1;
    public static final String TRANSACTION_TYPE = "transactionType";
    /**
     * Intent extra keys for the device MAC address, the communication mode and the device type,
     * read in onCreate.
     */
    private static String MAC_ADDRESS = "macAddress";
    private static String DEVICE_COMMUNICATION_MODE = "transactionmode";
    private static String DEVICE_TYPE = "devicetype";
    private PaymentInitialization initialization;
    private BluetoothAdapter mBtAdapter;
    private String deviceMACAddress;
    private int deviceType;
    private String paymentType, merchantRefNo;
    private ListView emvList;
    /**
     * Default value, replaced in onCreate by the intent's "amount" extra.
     */
    private String amount = "11.00";
    /**
     * bluetoothOnFlag is set in onStart and by the answer to its Bluetooth prompt. checkFlag becomes
     * true once a device call starts or any handler message arrives, which stops onStart and
     * onResume from starting another one.
     */
    private boolean bluetoothOnFlag, checkFlag;
    private int deviceCommMode;

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {


            // Any message, even a toast-only one, marks the session as started, so returning to
            // the activity does not reconnect.
            checkFlag = true;

            // This check is separate from the else-if chain below, so DEVICE_NOT_CONNECTED shows its alert
            // and is then still tested against the other codes.
            if (msg.what == DEVICE_NOT_CONNECTED) {
                loader.cancel();
                alertMessage((String) msg.obj);
            }

            if (msg.what == DEVICE_SERIAL_NUMBER) {
                Toast.makeText(PaymentTransactionActivity.this,
                        (String) msg.obj, Toast.LENGTH_LONG).show();
            } else if (msg.what == CHIP_TRANSACTION_APPROVED
                    || msg.what == SWIPE_TRANSACTION_APPROVED) {
                loader.cancel();
                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    builder = new AlertDialog.Builder(PaymentTransactionActivity.this, R.style.AlertDialogStyle);
                else
                    builder = new AlertDialog.Builder(PaymentTransactionActivity.this);

                builder.setCancelable(false)
                        .setView(R.layout.custom_dialog)
                        .setPositiveButton(android.R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        PaymentTransactionActivity.this.finish();
                                    }
                                }).show();
                startActivity(new Intent(PaymentTransactionActivity.this, TransactionDetails.class).putExtra("vo", (TransactionVO) msg.obj));

            } else if (msg.what == FAIL) {
                loader.cancel();
                alertMessage((String) msg.obj);

            } else if (msg.what == TRANSACTION_PENDING) {
                Toast.makeText(PaymentTransactionActivity.this,
                        (String) msg.obj + "Pending status", Toast.LENGTH_SHORT)
                        .show();
                PaymentTransactionActivity.this.finish();

            } else if (msg.what == PROGRESS) {
                Toast.makeText(PaymentTransactionActivity.this,
                        (String) msg.obj, Toast.LENGTH_SHORT).show();
            }
            else if (msg.what == TRANSACTION_DECLINED
                    || msg.what == 1002
                    || msg.what == 1004) {
                loader.cancel();
                TransactionVO transactionVO = (TransactionVO) msg.obj;

                alertMessage("Transaction Status : " + transactionVO.getStatus());
            }
        }
    };

    RocketLoader loader;
    FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.payment);
        // The loader is shown before any connection attempt and is cancelled only by the handler
        // codes that end a flow.
        loader = RocketLoader.show(this);
        deviceCommMode = getIntent().getIntExtra(DEVICE_COMMUNICATION_MODE, 0);
        deviceType = getIntent().getIntExtra(DEVICE_TYPE, 0);

        deviceMACAddress = getIntent().getStringExtra(MAC_ADDRESS);

        paymentType = getIntent().getStringExtra("paymentType");
        amount = getIntent().getStringExtra("amount");
        merchantRefNo = getIntent().getStringExtra("referanceno");
        // When the reference extra is missing, empty or the literal text "null", it falls back to
        // the current epoch milliseconds as a decimal string.
        if (merchantRefNo == null || merchantRefNo.equalsIgnoreCase("null")
                || merchantRefNo.equalsIgnoreCase("")) {
            merchantRefNo = String.valueOf(System.currentTimeMillis());
        }

        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // If there is no Bluetooth adapter, bluetoothOnFlag stays false and onResume never
        // connects. If Bluetooth is off, the system enable prompt is shown instead.
        if (!checkFlag) {
            if (mBtAdapter != null) {
                // Discovery is cancelled before connecting to the given MAC address.
                mBtAdapter.cancelDiscovery();


                if (!mBtAdapter.isEnabled()) {
                    bluetoothOnFlag = false;
                    Intent enableIntent = new Intent(
                            BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
                } else {
                    bluetoothOnFlag = true;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The prompt returns to onResume without onStart, so its answer sets the flag here.
        if (requestCode == REQUEST_ENABLE_BT) {
            bluetoothOnFlag = resultCode == RESULT_OK;
            if (!bluetoothOnFlag) {
                loader.cancel();
                alertMessage("Bluetooth is not connected");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!checkFlag) {
            // A connection starts only if Bluetooth is on (found by onStart or turned on at its
            // prompt) and no device call or handler message has happened yet.
            if (bluetoothOnFlag)
                initiateConnection();
        }
    }

    private void initiateConnection() {
        deviceConnection(deviceMACAddress);
    }

    public void deviceConnection(String macAddress) {
        // Set before calling the SDK, so a later onResume during the transaction does not start a
        // second one.
        checkFlag = true;
        // A paymentType of "serialNumber", in any letter case, only reads the device serial. Any
        // other value is passed to initiateTransaction as the payment type.
        if (paymentType.equalsIgnoreCase("serialNumber")) {
            initialization = new PaymentInitialization(PaymentTransactionActivity.this);
            initialization.getDeviceeserialNumber(
                    handler,
                    deviceType,
                    deviceCommMode, macAddress);

        } else {
            // A RuntimeException from the SDK is only logged, so the loader stays shown until a
            // handler message arrives.
            try {
                initialization = new PaymentInitialization(PaymentTransactionActivity.this);
                initialization.initiateTransaction(handler,
                        deviceType,
                        macAddress,
                        amount,
                        paymentType,
                        null,
                        "9000000000",
                        71.000001,
                        17.000001,
                        merchantRefNo,
                        null, deviceCommMode);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Shared alert for result messages. Its only button finishes the activity, and the dialog
     * cannot be cancelled.
     */
    public void alertMessage(String message) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder = new AlertDialog.Builder(PaymentTransactionActivity.this, R.style.AlertDialogStyle);
        else
            builder = new AlertDialog.Builder(PaymentTransactionActivity.this);

        builder.setTitle("Alert")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                PaymentTransactionActivity.this.finish();
                            }
                        }).show();
    }
}
