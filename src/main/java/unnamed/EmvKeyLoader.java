/*
 * On a worker thread, registers a fixed list of EMV CA public keys into the terminal's EMV module,
 * then calls fetchDigitalEnvelope on the same PaymentDevice. Each key's values come from constant
 * fields of EmvCaPublicKeys. The calls run one after another, and the first exception stops the
 * rest, so later keys are not added and the envelope is never fetched. A failure disconnects the
 * device, records "FAIL" under terminalId in sessionStore, commits it, and posts FAIL with the
 * exception's message. Success writes no status here and posts nothing from this task.
 */
package unnamed;

import android.os.Message;

import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.emv.EmvModule;
import com.pnsol.sdk.interfaces.PaymentTransactionConstants;

final class EmvKeyLoader implements Runnable, PaymentTransactionConstants {
    final PaymentDevice paymentDevice;

    EmvKeyLoader(PaymentDevice paymentDevice) {
        this.paymentDevice = paymentDevice;
    }

    @Override
    public final void run() {
        try {
            // The static deviceManager must already hold a connected device; if not, the resulting
            // exception takes the failure path.
            EmvModule emvModule = (EmvModule) PaymentDevice.deviceManager.getDevice().getStandardModule(ModuleType.COMMON_EMV);
            // Each call passes an index equal to the suffix of the EmvCaPublicKeys fields it uses,
            // with their RID, modulus, exponent, checksum and expiry. Fifteen keys are added in
            // this order: 7, 8, 9, then 1, 4, 5, 6, 3, then 14, 15, 16 and 90 to 93. Adding a key
            // means adding all five fields and one more call here, before fetchDigitalEnvelope.
            PaymentDevice.addCaPublicKey(emvModule, 7, EmvCaPublicKeys.capk07Rid, EmvCaPublicKeys.capk07Modulus, EmvCaPublicKeys.capk07Exponent, EmvCaPublicKeys.capk07Checksum, EmvCaPublicKeys.capk07Expiry);
            PaymentDevice.addCaPublicKey(emvModule, 8, EmvCaPublicKeys.capk08Rid, EmvCaPublicKeys.capk08Modulus, EmvCaPublicKeys.capk08Exponent, EmvCaPublicKeys.capk08Checksum, EmvCaPublicKeys.capk08Expiry);
            PaymentDevice.addCaPublicKey(emvModule, 9, EmvCaPublicKeys.capk09Rid, EmvCaPublicKeys.capk09Modulus, EmvCaPublicKeys.capk09Exponent, EmvCaPublicKeys.capk09Checksum, EmvCaPublicKeys.capk09Expiry);
            PaymentDevice.addCaPublicKey(emvModule, 1, EmvCaPublicKeys.capk01Rid, EmvCaPublicKeys.capk01Modulus, EmvCaPublicKeys.capk01Exponent, EmvCaPublicKeys.capk01Checksum, EmvCaPublicKeys.capk01Expiry);
            PaymentDevice.addCaPublicKey(emvModule, 4, EmvCaPublicKeys.capk04Rid, EmvCaPublicKeys.capk04Modulus, EmvCaPublicKeys.capk04Exponent, EmvCaPublicKeys.capk04Checksum, EmvCaPublicKeys.capk04Expiry);
            PaymentDevice.addCaPublicKey(emvModule, 5, EmvCaPublicKeys.capk05Rid, EmvCaPublicKeys.capk05Modulus, EmvCaPublicKeys.capk05Exponent, EmvCaPublicKeys.capk05Checksum, EmvCaPublicKeys.capk05Expiry);
            PaymentDevice.addCaPublicKey(emvModule, 6, EmvCaPublicKeys.capk06Rid, EmvCaPublicKeys.capk06Modulus, EmvCaPublicKeys.capk06Exponent, EmvCaPublicKeys.capk06Checksum, EmvCaPublicKeys.capk06Expiry);
            PaymentDevice.addCaPublicKey(emvModule, 3, EmvCaPublicKeys.capk03Rid, EmvCaPublicKeys.capk03Modulus, EmvCaPublicKeys.capk03Exponent, EmvCaPublicKeys.capk03Checksum, EmvCaPublicKeys.capk03Expiry);
            PaymentDevice.addCaPublicKey(emvModule, 14, EmvCaPublicKeys.capk14Rid, EmvCaPublicKeys.capk14Modulus, EmvCaPublicKeys.capk14Exponent, EmvCaPublicKeys.capk14Checksum, EmvCaPublicKeys.capk14Expiry);
            PaymentDevice.addCaPublicKey(emvModule, 15, EmvCaPublicKeys.capk15Rid, EmvCaPublicKeys.capk15Modulus, EmvCaPublicKeys.capk15Exponent, EmvCaPublicKeys.capk15Checksum, EmvCaPublicKeys.capk15Expiry);
            PaymentDevice.addCaPublicKey(emvModule, 16, EmvCaPublicKeys.capk16Rid, EmvCaPublicKeys.capk16Modulus, EmvCaPublicKeys.capk16Exponent, EmvCaPublicKeys.capk16Checksum, EmvCaPublicKeys.capk16Expiry);
            PaymentDevice.addCaPublicKey(emvModule, 90, EmvCaPublicKeys.capk90Rid, EmvCaPublicKeys.capk90Modulus, EmvCaPublicKeys.capk90Exponent, EmvCaPublicKeys.capk90Checksum, EmvCaPublicKeys.capk90Expiry);
            PaymentDevice.addCaPublicKey(emvModule, 91, EmvCaPublicKeys.capk91Rid, EmvCaPublicKeys.capk91Modulus, EmvCaPublicKeys.capk91Exponent, EmvCaPublicKeys.capk91Checksum, EmvCaPublicKeys.capk91Expiry);
            PaymentDevice.addCaPublicKey(emvModule, 92, EmvCaPublicKeys.capk92Rid, EmvCaPublicKeys.capk92Modulus, EmvCaPublicKeys.capk92Exponent, EmvCaPublicKeys.capk92Checksum, EmvCaPublicKeys.capk92Expiry);
            PaymentDevice.addCaPublicKey(emvModule, 93, EmvCaPublicKeys.capk93Rid, EmvCaPublicKeys.capk93Modulus, EmvCaPublicKeys.capk93Exponent, EmvCaPublicKeys.capk93Checksum, EmvCaPublicKeys.capk93Expiry);
            // Runs only after all fifteen calls returned without throwing.
            this.paymentDevice.fetchDigitalEnvelope();
        } catch (Exception e) {
            PaymentDevice.disconnectDevice();
            // The failure status is written and committed before the handler message, so it is
            // stored even if the app reacts at once.
            this.paymentDevice.sessionStore.setStringValue(this.paymentDevice.terminalId, "FAIL");
            this.paymentDevice.sessionStore.commit();
            this.paymentDevice.handler.sendMessage(Message.obtain(this.paymentDevice.handler, FAIL, e.getMessage()));
        }
    }
}
