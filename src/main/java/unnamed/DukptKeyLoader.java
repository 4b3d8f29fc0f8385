/*
 * On a worker thread, loads a DUKPT key from a digital envelope into the terminal's PIN module. It
 * records the outcome in sessionStore under terminalId as "SUCCESS" or "FAIL", committing each
 * write before the handler message is sent. On success it posts a PROGRESS message and goes
 * straight on to startTransaction without disconnecting. A non-success result code and any thrown
 * exception both disconnect the device and post FAIL.
 */
package unnamed;

import android.os.Message;

import com.newland.mtype.module.common.pin.LoadDukptResultCode;
import com.newland.mtype.util.ISOUtils;
import com.pnsol.sdk.interfaces.PaymentTransactionConstants;

final class DukptKeyLoader implements Runnable, PaymentTransactionConstants {
    final PaymentDevice paymentDevice;
    /**
     * Text form of the envelope; it is packed into bytes with ISOUtils.str2bcd only when run
     * executes, so bad text fails there and takes the exception path.
     */
    private final String digitalEnvelope;

    DukptKeyLoader(PaymentDevice paymentDevice, String digitalEnvelope) {
        this.paymentDevice = paymentDevice;
        this.digitalEnvelope = digitalEnvelope;
    }

    @Override
    public final void run() {
        try {
            LoadDukptResultCode loadDukptKey = this.paymentDevice.pinInput.loadDukptKey((byte) 1, (byte) 2, (byte) 3, ISOUtils.str2bcd(this.digitalEnvelope, true));
            // Any result code other than SUCCESS counts as failure, whatever its kind.
            if (loadDukptKey == LoadDukptResultCode.SUCCESS) {
                this.paymentDevice.sessionStore.setStringValue(this.paymentDevice.terminalId, "SUCCESS");
                this.paymentDevice.sessionStore.commit();
                this.paymentDevice.handler.sendMessage(Message.obtain(this.paymentDevice.handler, PROGRESS, "Software update successfully done."));
                this.paymentDevice.startTransaction();
            } else {
                PaymentDevice.disconnectDevice();
                this.paymentDevice.sessionStore.setStringValue(this.paymentDevice.terminalId, "FAIL");
                this.paymentDevice.sessionStore.commit();
                this.paymentDevice.handler.sendMessage(Message.obtain(this.paymentDevice.handler, FAIL, "Software update failed. please contact support team."));
            }
        } catch (Exception e) {
            PaymentDevice.disconnectDevice();
            this.paymentDevice.sessionStore.setStringValue(this.paymentDevice.terminalId, "FAIL");
            this.paymentDevice.sessionStore.commit();
            // The FAIL text is the exception's own message, which may be null.
            this.paymentDevice.handler.sendMessage(Message.obtain(this.paymentDevice.handler, FAIL, e.getMessage()));
        }
    }
}
