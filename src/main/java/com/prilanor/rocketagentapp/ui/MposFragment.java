/*
 * Shows the mPOS screen for a logged-in agent. On view creation, one background thread fetches the
 * agent's mPOS configuration, enables or disables the Sale and Cash buttons from its status, and
 * then starts SDK account activation. A second thread loads the AEPS balance. The Sale and Cash
 * buttons first read paired Bluetooth devices into shared fields, then open an amount dialog whose
 * Pay button starts PaymentTransactionActivity with those fields as extras. Shared state links the
 * flows: loader is created by AEPSBalance and dismissed by both threads, and handler receives the
 * activation result.
 */
package com.prilanor.rocketagentapp.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.pnsol.sdk.auth.AccountValidator;
import com.pnsol.sdk.interfaces.DeviceCommunicationMode;
import com.pnsol.sdk.interfaces.PaymentTransactionConstants;
import com.prilanor.rocketagentapp.R;
import com.prilanor.rocketagentapp.models.BalanceResponse;
import com.prilanor.rocketagentapp.models.Agent;
import com.prilanor.rocketagentapp.models.LoginResponse;
import com.prilanor.rocketagentapp.utils.HTTPUtil;
import com.prilanor.rocketagentapp.utils.MPosData;
import com.prilanor.rocketagentapp.utils.Util;
import com.prilanor.rocketagentapp.utils.Utility;

import java.util.ArrayList;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

/**
 * Implements the two SDK constant interfaces so that names like SUCCESS and ERROR, used in
 * handler, resolve without qualification.
 */
public class MposFragment extends Fragment implements PaymentTransactionConstants, DeviceCommunicationMode {
    /**
     * Base address passed to Utility.prepareURL, together with the agent and a device_id
     * parameter, to build the mPOS information request.
     */
    public static final String BASE_URL = "https://wsi.mpos-service.example/internal/mpos/v1/information";
    /**
     * Request code for the enable-Bluetooth prompt; onActivityResult acts only on this value.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    private ImageButton sale, cash;
    private BluetoothAdapter mBluetoothAdapter;
    private Set<BluetoothDevice> pairedDevices;
    /**
     * These are overwritten on every paired device visited. b_address ends holding the address of
     * the last device whose name matched, and that is the address sent as the MAC extra.
     */
    String deviceName, deviceMACAddress, b_address;
    private ArrayList<String> arrayList;
    /**
     * deviceCommMode stays 0 until itrateBlueToothDevices sees at least one paired device, then
     * becomes 1. The Sale dialog starts a payment only when it is 1. deviceType is set to 3 in
     * onCreateView.
     */
    private int deviceCommMode, deviceType;
    /**
     * Intent extra keys shared by both payment dialogs.
     */
    private static String MAC_ADDRESS = "macAddress", DEVICE_COMMUNICATION_MODE = "transactionmode", DEVICE_TYPE = "devicetype";
    /**
     * The dialog fields are shared so the amount TextWatcher can reach the Pay button; each Sale
     * or Cash tap replaces them with a new dialog.
     */
    private AlertDialog.Builder builder;
    private AlertDialog alertDialog;
    private TextView withDraw_amount;
    private ImageButton refresh_btn;
    private String url = null;
    /**
     * Filled on the mPOS worker thread from MPosData. mposStatus is parsed as an integer, and
     * mPosKey is the key handed to account activation.
     */
    private String mPosTid, mPosMid, mPosKey, mposStatus;
    private RocketLoader loader;
    /**
     * Requested together in onCreateView whenever any one of them is missing.
     */
    private String[] PERMISSIONS = {Manifest.permission.READ_SMS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.BLUETOOTH,
            Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Gets the default adapter; a null adapter means the device has no Bluetooth, and only a toast
     * is shown. If the adapter exists but is off, the system enable prompt is launched and the
     * call returns at once without waiting. The answer comes back in onActivityResult under
     * REQUEST_ENABLE_BT.
     */
    public void bluetoothPermission() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {

            Toast.makeText(getContext(), "Bluetooth is not supported in this device", Toast.LENGTH_LONG).show();

            // Device does not support Bluetooth
        } else {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent discoveryIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(discoveryIntent, REQUEST_ENABLE_BT);
            }
        }
    }

    /**
     * Uses mBluetoothAdapter set by bluetoothPermission, so it must run after it. It rebuilds
     * arrayList with the addresses of bonded devices whose names start with one of three prefixes.
     * Example: bonded "MPOS-7" at address A and "Headset" at address B give arrayList [A] and
     * b_address A. If nothing matches, b_address keeps its earlier value.
     */
    private void getBlueToothDeviceList() {
        arrayList = new ArrayList<>();
        pairedDevices = mBluetoothAdapter.getBondedDevices();
        for (BluetoothDevice device : pairedDevices) {
            deviceName = device.getName();
            if (deviceName.startsWith("Paynear") || deviceName.startsWith("MPOS")
                    || deviceName.startsWith("C-ME30S")) {
                b_address = device.getAddress();
                arrayList.add(b_address);
            }
        }
    }

    /**
     * Walks every bonded device, ignoring names, using the set loaded by getBlueToothDeviceList.
     * Afterwards deviceName and deviceMACAddress hold the last device's values. deviceCommMode is
     * 1 if the set was non-empty and is otherwise unchanged.
     */
    private void itrateBlueToothDevices() {
        for (BluetoothDevice device : pairedDevices) {
            deviceMACAddress = device.getAddress();
            deviceName = device.getName();
            deviceCommMode = 1;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_mpos, container, false);

        // Asks for the missing permissions with request code 1 but does not wait; the rest of the
        // setup runs whatever the user answers.
        if (!hasPermissions(getActivity(), PERMISSIONS)) {
            int PERMISSION_ALL = 1;
            ActivityCompat.requestPermissions(getActivity(), PERMISSIONS, PERMISSION_ALL);
        }

        sale = (ImageButton) view.findViewById(R.id.mpos_sale);
        cash = (ImageButton) view.findViewById(R.id.mpos_case);
        withDraw_amount = (TextView) view.findViewById(R.id.mpos_withdraw_amount);
        refresh_btn = (ImageButton) view.findViewById(R.id.amt_refresh_btn);
        Button sattlement_btm = (Button) view.findViewById(R.id.payment_settlement);
        Button transactionReport = (Button) view.findViewById(R.id.transaction_report);
        Button laserButton = (Button) view.findViewById(R.id.laser_button);

        // Sent to PaymentTransactionActivity as the DEVICE_TYPE extra by both payment dialogs.
        deviceType = 3;

        // Reads the login response stored as JSON under this key; its agent supplies the
        // parameters for the request URL.
        LoginResponse resp = Util.getInstance(getContext()).
                pickGsonObject("prefs.login.response", new TypeToken<LoginResponse>() {
                });

        Agent agent = resp.getAgent();
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("device_id", Utility.randomID(getContext())));
        // This local url shadows the field of the same name, and the worker thread below captures
        // it.
        final String url = Utility.prepareURL(BASE_URL, agent, params);
        Log.d("URL-------->", url);
        // The network fetch runs off the main thread, and every UI change inside it is sent back
        // through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Returns an MPosData on success; any other result is treated as mPOS being
                // unavailable.
                Object output = HTTPUtil.fetchAndSerializeToList(url, null, new TypeToken<MPosData>() {
                });
                final FragmentActivity activity = getActivity();
                // getActivity returns null once the fragment is detached, so a late response is
                // dropped here instead of touching views.
                if (activity == null) return;
                if (output instanceof MPosData) {
                    mPosTid = ((MPosData) output).getmPosTid();
                    mPosMid = ((MPosData) output).getmPosMid();
                    mPosKey = ((MPosData) output).getmPosKey();
                    mposStatus = ((MPosData) output).getMposStatus();

                    // Status 0 disables both payment buttons and status 1 enables them. Any other
                    // number leaves them unchanged. Statuses 0 and 1 both continue to the
                    // activation step below; only a non-MPosData result returns early.
                    if (Integer.parseInt(mposStatus) == 0) {

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                sale.setEnabled(false);
                                cash.setEnabled(false);
                                Toast.makeText(activity, "mPOS is not active in your account, please contact support",
                                        Toast.LENGTH_SHORT).show();
                                // This runnable is queued to the main thread, so it runs after
                                // onCreateView has finished and AEPSBalance has assigned loader.
                                loader.dismiss();
                            }
                        });

                    } else {

                        if (Integer.parseInt(mposStatus) == 1) {
                            activity.runOnUiThread(new Runnable() { public void run() {
                            sale.setEnabled(true);
                            cash.setEnabled(true);
                            loader.dismiss();
                            }});
                        }
                    }
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sale.setEnabled(false);
                            cash.setEnabled(false);
                            loader.dismiss();
                            Toast.makeText(activity, "mPOS is not active in your account, please contact support", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return; // no key to activate with
                }

                // Activation reports back through handler messages. An exception here is only
                // printed, and the button state set above stays as it is.
                try {
                    AccountValidator validator = new AccountValidator(activity);
                    validator.accountActivation(handler, mPosKey, "YOUR_ACTIVATION_ID");
                } catch(Exception e){
                    e.printStackTrace();
                }

            }
        }).start();

        // Replaces the content frame without adding to the back stack, so the back button does not
        // return to this screen.
        laserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment someFragment = new LaserHistoryReport();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, someFragment);
                transaction.commit();
            }
        });

        // First balance load; this call also creates the loader that the mPOS thread later
        // dismisses.
        AEPSBalance();

        refresh_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AEPSBalance();
            }
        });

        sattlement_btm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Fragment someFragment = new SattleMentFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, someFragment);
                transaction.commit();
            }
        });

        transactionReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        Fragment someFragment = new TransationReport();
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.replace(R.id.content_frame, someFragment);
                        transaction.commit();
                    }
                }).start();

            }
        });

        sale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Order matters: the adapter must be set before bonded devices are read, and the
                // device list must be read before deviceCommMode is set from it.
                bluetoothPermission();
                getBlueToothDeviceList();
                itrateBlueToothDevices();

                // A new dialog is built on each tap. It cannot be cancelled by back or an outside
                // tap, so only Pay or Cancel closes it.
                builder = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.custom_alertdialog, null);
                builder.setView(dialogView);
                builder.setIcon(R.drawable.ic_mpos);
                builder.setTitle("Enter Amount and Refrence Number");
                builder.setCancelable(false);

                final EditText mPos_amt = (EditText) dialogView.findViewById(R.id.mpos_amount);
                final EditText mpos_ref = (EditText) dialogView.findViewById(R.id.mpos_ref);

                // Enables Pay only while the amount field is non-empty. Clearing the field, for
                // example from "50" to "", disables Pay again. The alertDialog field is assigned
                // below, before the dialog is shown and any text can be typed.
                mPos_amt.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int until) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s.toString().length() > 0) {
                            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                        } else {
                            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                        }
                    }
                });
                // Pay starts the payment only when deviceCommMode is 1. With no paired devices it
                // stays 0, and Pay just closes the dialog. The amount text is passed through
                // Utils.getAmountFormat before being sent.
                alertDialog = builder.setPositiveButton("Pay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(getActivity(), PaymentTransactionActivity.class);
                        if (deviceCommMode == 1) {
                            intent.putExtra(MAC_ADDRESS, b_address);
                            intent.putExtra(DEVICE_TYPE, deviceType);
                            intent.putExtra("paymentType", "Sale");
                            intent.putExtra(DEVICE_COMMUNICATION_MODE, deviceCommMode);
                            intent.putExtra("amount", Utils.getAmountFormat(mPos_amt.getText().toString()));
                            intent.putExtra("referanceno", mpos_ref.getText().toString());
                            startActivity(intent);
                        }
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create();
                alertDialog.show();
                // AlertDialog buttons exist only after show, so Pay is disabled here, after
                // showing, until the watcher sees an amount.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            }
        });
        // Same dialog as Sale, but Pay behaves differently.
        cash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bluetoothPermission();
                getBlueToothDeviceList();
                itrateBlueToothDevices();
                builder = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = getActivity().getLayoutInflater();
                final View dialogView = inflater.inflate(R.layout.custom_alertdialog, null);
                builder.setView(dialogView);
                builder.setIcon(R.drawable.ic_mpos);
                builder.setTitle("Enter Amount and Refrence Number");
                builder.setCancelable(false);
                final EditText mPos_amt = (EditText) dialogView.findViewById(R.id.mpos_amount);
                final EditText mpos_ref = (EditText) dialogView.findViewById(R.id.mpos_ref);

                mPos_amt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s.toString().length() > 0) {
                            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                        } else {
                            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                        }
                    }
                });
                // Unlike Sale, this always starts PaymentTransactionActivity; only the MAC extra
                // depends on deviceCommMode. The payment type sent is "Cash @ POS".
                alertDialog = builder.setPositiveButton("Pay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(getActivity(), PaymentTransactionActivity.class);
                        if (deviceCommMode == 1) {
                            i.putExtra(MAC_ADDRESS, b_address);
                        }
                        i.putExtra(DEVICE_TYPE, deviceType);
                        i.putExtra(DEVICE_COMMUNICATION_MODE, deviceCommMode);
                        i.putExtra("paymentType", "Cash @ POS");
                        i.putExtra("amount", Utils.getAmountFormat(mPos_amt.getText().toString()));
                        i.putExtra("referanceno", mpos_ref.getText().toString());
                        startActivity(i);
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
                alertDialog.show();
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            }
        });
        return view;
    }

    /**
     * Returns false at the first permission not granted and true when all are granted. A null
     * context or a null array also gives true, because nothing is checked.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checks the adapter's actual state instead of resultCode, so the outcome reflects whether
        // Bluetooth is really on after the prompt.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (mBluetoothAdapter.isEnabled()) {
                Toast.makeText(getActivity(), "Bluetooth is enabled", Toast.LENGTH_SHORT).show();
            } else {
                // Hides the payment dialog opened by the same tap, then shows a notice; the local
                // builder below shadows the alertDialog field.
                alertDialog.hide();
                AlertDialog.Builder alertDialog;
                // Applies the app's dialog style only on Lollipop and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    alertDialog = new AlertDialog.Builder(getActivity(),R.style.AlertDialogStyle);
                } else {
                    alertDialog = new AlertDialog.Builder(getActivity());
                }

                alertDialog.setTitle("Bluetooth is not connected")
                        .setCancelable(false)
                        .setIcon(R.drawable.ic_bluetooth)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).show();
            }
        }
    }

    /* Calling AEPS web service */

    public synchronized void AEPSBalance() {

        // synchronized covers only showing the loader and starting the thread, so two taps still
        // run two fetches. Each call replaces loader, and only the newest loader is then dismissed
        // by later callbacks.
        loader = RocketLoader.show(getContext());

        new Thread(new Runnable() {
            @Override
            public void run() {

                // The login response is read again on the worker thread to build the balance URL.
                LoginResponse resp = Util.getInstance(getContext()).pickGsonObject("prefs.login.response",

                        new TypeToken<LoginResponse>() {
                        });

                Agent agent = resp.getAgent();
                ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                params.add(new BasicNameValuePair("device_id", Utility.randomID(getContext())));
                final String url = Utility.prepareURL("https://wsi.mpos-service.example/internal/aeps/v2/{agent_id}/balance?", agent, params);
                Log.d("AEPS_BALANCE_URL ", url);

                Object output = HTTPUtil.fetchAndSerializeToList(url, null, new TypeToken<BalanceResponse>() {
                });
                // Any result other than BalanceResponse is reported as a technical error.
                if (output instanceof BalanceResponse) {

                    final double balance = ((BalanceResponse) output).getBalance();
                    Log.d("Balance----->", "" + balance);
                    // post runs the update on the main thread through the view's own queue. The
                    // loader is dismissed on both outcomes.
                    withDraw_amount.post(new Runnable() {
                        @Override
                        public void run() {
                            loader.dismiss();
                            // The double is formatted with %s, so a balance of 1500.5 shows as
                            // "Rs.  1500.5" and 1500 shows as "Rs.  1500.0".
                            withDraw_amount.setText(String.format("Rs.  %s", balance));
                        }
                    });
                } else {
                    withDraw_amount.post(new Runnable() {
                        @Override
                        public void run() {
                            loader.dismiss();
                            Toast.makeText(withDraw_amount.getContext(), "There is some technical error", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment. A
     * SUCCESS message is only logged, ERROR disables both payment buttons, and other messages are
     * ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if(msg.what == SUCCESS) {
                Log.d("Validation Success-->",  "Success");
            }
            if(msg.what == ERROR) {
                sale.setEnabled(false);
                cash.setEnabled(false);
            }
        }
    };

    /**
     * Casts the host to MenuActivity to set the title, so this fragment must be hosted by
     * MenuActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        //Getting Activity
        MenuActivity activity = (MenuActivity) getActivity();
        activity.setActionBarTitle("mPOS Transaction");
    }

}
