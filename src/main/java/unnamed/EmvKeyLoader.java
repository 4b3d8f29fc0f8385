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

    @Override // java.lang.Runnable
    public final void run() {
        try {
            EmvModule emvModule = (EmvModule) PaymentDevice.deviceManager.getDevice().getStandardModule(ModuleType.COMMON_EMV);
            PaymentDevice.addCaPublicKey(emvModule, 7, EmvTagConstants.capk07Rid, EmvTagConstants.capk07Modulus, EmvTagConstants.capk07Exponent, EmvTagConstants.capk07Checksum, EmvTagConstants.capk07Expiry);
            PaymentDevice.addCaPublicKey(emvModule, 8, EmvTagConstants.capk08Rid, EmvTagConstants.capk08Modulus, EmvTagConstants.capk08Exponent, EmvTagConstants.capk08Checksum, EmvTagConstants.capk08Expiry);
            PaymentDevice.addCaPublicKey(emvModule, 9, EmvTagConstants.capk09Rid, EmvTagConstants.capk09Modulus, EmvTagConstants.capk09Exponent, EmvTagConstants.capk09Checksum, EmvTagConstants.capk09Expiry);
            PaymentDevice.addCaPublicKey(emvModule, 1, EmvTagConstants.capk01Rid, EmvTagConstants.capk01Modulus, EmvTagConstants.capk01Exponent, EmvTagConstants.capk01Checksum, EmvTagConstants.capk01Expiry);
            PaymentDevice.addCaPublicKey(emvModule, 4, EmvTagConstants.capk04Rid, EmvTagConstants.capk04Modulus, EmvTagConstants.capk04Exponent, EmvTagConstants.capk04Checksum, EmvTagConstants.capk04Expiry);
            PaymentDevice.addCaPublicKey(emvModule, 5, EmvTagConstants.capk05Rid, EmvTagConstants.capk05Modulus, EmvTagConstants.capk05Exponent, EmvTagConstants.capk05Checksum, EmvTagConstants.capk05Expiry);
            PaymentDevice.addCaPublicKey(emvModule, 6, EmvTagConstants.capk06Rid, EmvTagConstants.capk06Modulus, EmvTagConstants.capk06Exponent, EmvTagConstants.capk06Checksum, EmvTagConstants.capk06Expiry);
            PaymentDevice.addCaPublicKey(emvModule, 3, EmvTagConstants.capk03Rid, EmvTagConstants.capk03Modulus, EmvTagConstants.capk03Exponent, EmvTagConstants.capk03Checksum, EmvTagConstants.capk03Expiry);
            PaymentDevice.addCaPublicKey(emvModule, 14, EmvTagConstants.capk14Rid, EmvTagConstants.capk14Modulus, EmvTagConstants.capk14Exponent, EmvTagConstants.capk14Checksum, EmvTagConstants.capk14Expiry);
            PaymentDevice.addCaPublicKey(emvModule, 15, EmvTagConstants.capk15Rid, EmvTagConstants.capk15Modulus, EmvTagConstants.capk15Exponent, EmvTagConstants.capk15Checksum, EmvTagConstants.capk15Expiry);
            PaymentDevice.addCaPublicKey(emvModule, 16, EmvTagConstants.capk16Rid, EmvTagConstants.capk16Modulus, EmvTagConstants.capk16Exponent, EmvTagConstants.capk16Checksum, EmvTagConstants.capk16Expiry);
            PaymentDevice.addCaPublicKey(emvModule, 90, EmvTagConstants.capk90Rid, EmvTagConstants.capk90Modulus, EmvTagConstants.capk90Exponent, EmvTagConstants.capk90Checksum, EmvTagConstants.capk90Expiry);
            PaymentDevice.addCaPublicKey(emvModule, 91, EmvTagConstants.capk91Rid, EmvTagConstants.capk91Modulus, EmvTagConstants.capk91Exponent, EmvTagConstants.capk91Checksum, EmvTagConstants.capk91Expiry);
            PaymentDevice.addCaPublicKey(emvModule, 92, EmvTagConstants.capk92Rid, EmvTagConstants.capk92Modulus, EmvTagConstants.capk92Exponent, EmvTagConstants.capk92Checksum, EmvTagConstants.capk92Expiry);
            PaymentDevice.addCaPublicKey(emvModule, 93, EmvTagConstants.capk93Rid, EmvTagConstants.capk93Modulus, EmvTagConstants.capk93Exponent, EmvTagConstants.capk93Checksum, EmvTagConstants.capk93Expiry);
            this.paymentDevice.fetchDigitalEnvelope();
        } catch (Exception e) {
            PaymentDevice.disconnectDevice();
            this.paymentDevice.sessionStore.setStringValue(this.paymentDevice.terminalId, "FAIL");
            this.paymentDevice.sessionStore.commit();
            this.paymentDevice.handler.sendMessage(Message.obtain(this.paymentDevice.handler, FAIL, e.getMessage()));
        }
    }
}
