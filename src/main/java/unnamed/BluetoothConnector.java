/*
 * Opens an RFCOMM socket to a single remote Bluetooth device identified by its MAC address. The
 * constructor resolves the default adapter and the device, and it fails with a DeviceException
 * carrying an ErrorCodeEnum code. connect then creates a secure or insecure socket, according to
 * the flag given at construction, and connects only when the device is already bonded. The created
 * socket is kept in a field that isConnected and close read, so close has effect only after
 * connect has created a socket.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.pnsol.sdk.enums.ErrorCodeEnum;
import com.pnsol.sdk.exception.DeviceException;

import java.io.IOException;
import java.util.UUID;

public final class BluetoothConnector {
    private BluetoothAdapter adapter;
    private BluetoothSocket socket;
    private BluetoothDevice device;
    /**
     * Fixed in the constructor; in connect it selects between secure and insecure socket creation.
     */
    private boolean secureConnection;
    private Context context;

    /**
     * Service UUID that connect uses for both the secure and the insecure socket.
     */
    public static final String SERIAL_PORT_UUID = "00001101-0000-1000-8000-00805f9b34fb";
    public static final String GET_UUIDS_METHOD_NAME = "getUuids";

    public BluetoothConnector(Context context, String deviceAddress, boolean secureConnection)
            throws DeviceException {
        this.context = context;
        this.secureConnection = secureConnection;
        adapter = BluetoothAdapter.getDefaultAdapter();

        if (adapter == null) {
            throw new DeviceException(ErrorCodeEnum.BLUETOOTH_DOES_NOT_SUPPORT_EXCEPTION.toString());
        } else {
            try {
                // An address that is not a valid MAC string raises IllegalArgumentException, which
                // is rethrown as the invalid-address DeviceException.
                this.device = adapter.getRemoteDevice(deviceAddress);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                throw new DeviceException(
                        ErrorCodeEnum.BLUETOOTH_MAC_ADDRESS_INVALID_EXCEPTION.toString());
            }
        }
    }

    private BluetoothDevice getDevice() {
        return device;
    }

    private boolean isConnected() {
        // True once connect has created a socket, whether or not socket.connect succeeded.
        return socket != null;
    }

    @SuppressLint("NewApi")
    public BluetoothSocket connect() throws DeviceException {
        if (device != null) {
            try {
                if (secureConnection) {
                    socket = device.createRfcommSocketToServiceRecord(UUID.fromString(SERIAL_PORT_UUID));
                } else {
                    socket = device.createInsecureRfcommSocketToServiceRecord(UUID
                            .fromString(SERIAL_PORT_UUID));
                }

                if (socket != null) {
                    // Discovery is cancelled before connecting because an active scan slows down
                    // connection attempts.
                    adapter.cancelDiscovery();
                    // Only a bonded device is connected; the bonding and unbonded states raise
                    // separate DeviceException codes, and in those cases the field still holds the
                    // unconnected socket.
                    if (BluetoothDevice.BOND_BONDED == device.getBondState()) {
                        socket.connect();
                    }
                    if (BluetoothDevice.BOND_BONDING == device.getBondState()) {
                        throw new DeviceException(
                                ErrorCodeEnum.CARD_READER_STATE_BOND_BONDING_EXCEPTION.toString());
                    }
                    if (BluetoothDevice.BOND_NONE == device.getBondState()) {
                        throw new DeviceException(
                                ErrorCodeEnum.CARD_READER_STATE_BOND_NONE_EXCEPTION.toString());
                    }
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new DeviceException(ErrorCodeEnum.BLUETOOTH_ILLEGAL_STATE_EXCEPTION.toString());
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    // After an IOException from socket creation or connect, the thread blocks for
                    // five seconds before the IO DeviceException is thrown, so callers see the
                    // failure only after that delay.
                    Thread.sleep(5000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                    throw new DeviceException(
                            ErrorCodeEnum.BLUETOOTH_IO_EXCEPTION_AFTER_APPLICATION_SLEEP_INTERRUPTED_EXCEPTION.toString());
                }
                throw new DeviceException(ErrorCodeEnum.BLUETOOTH_IO_EXCEPTION.toString());
            }
        }
        // Reached after a successful socket.connect for a bonded device, or with a null socket if
        // creation returned null.
        return socket;
    }

    private void close() throws DeviceException {
        if (socket != null) {
            try {
                // An IOException on close is reported with the same BLUETOOTH_IO_EXCEPTION code
                // that connect uses.
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw new DeviceException(ErrorCodeEnum.BLUETOOTH_IO_EXCEPTION.toString());
            }
        }
    }
}
