/*
 * On a worker thread, sets the terminal's clock from the server time and then starts the
 * transaction; any failure disconnects the device and posts FAIL to paymentDevice.handler.
 */
package unnamed;

import android.os.Message;

import com.pnsol.sdk.exception.ServiceCallException;
import com.pnsol.sdk.interfaces.PaymentTransactionConstants;

import java.text.SimpleDateFormat;
import java.util.Date;

final class DeviceDateSyncTask implements Runnable, PaymentTransactionConstants {
    final PaymentDevice paymentDevice;

    DeviceDateSyncTask(PaymentDevice paymentDevice) {
        this.paymentDevice = paymentDevice;
    }

    @Override
    public final void run() {
        try {
            this.paymentDevice.fetchServerTime();
            // fetchServerTime leaves its result in paymentDevice.serverTime, and 0 is treated as
            // no time received, so no transaction starts.
            if (this.paymentDevice.serverTime == 0) {
                PaymentDevice.disconnectDevice();
                this.paymentDevice.handler.sendMessage(Message.obtain(this.paymentDevice.handler, FAIL, "Technical error. Please try again."));
                return;
            }
            Date date = new Date(this.paymentDevice.serverTime);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Formatting to whole seconds and parsing back drops the milliseconds: a server time
            // of 1000123 ms becomes a Date of 1000000 ms.
            Date parse = simpleDateFormat.parse(simpleDateFormat.format(date));
            PaymentDevice.deviceManager.getDevice().setDeviceDate(parse);
            // Only reached once the device date has been set.
            this.paymentDevice.startTransaction();
        } catch (ServiceCallException e) {
            PaymentDevice.disconnectDevice();
            this.paymentDevice.handler.sendMessage(Message.obtain(this.paymentDevice.handler, FAIL, e.getMessage()));
        } catch (Exception e2) {
            PaymentDevice.disconnectDevice();
            this.paymentDevice.handler.sendMessage(Message.obtain(this.paymentDevice.handler, FAIL, e2.getMessage()));
        }
    }
}
