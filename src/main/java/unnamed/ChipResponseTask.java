/*
 * Runs on a worker thread and sends the chip card's EMV data, with the current payment's ids and
 * the logged-in user's id, token and merchant id, to the gateway's chip-response endpoint, then
 * reports the outcome to paymentDevice.handler. It keeps no state of its own. It reads and writes
 * the shared PaymentDevice: its hostRequest, hostResponse and httpCall, plus emvData, pinVerified,
 * paymentType and merchantRefNo. Approval comes from hostRequest's own approval flag; the HTTP
 * reply only supplies card display fields when that flag is set. Every exit path calls
 * disconnectDevice before posting its result.
 */
package unnamed;

import android.os.Message;

import com.pnsol.sdk.enums.ResponseCodeEnum;
import com.pnsol.sdk.exception.ServiceCallException;
import com.pnsol.sdk.interfaces.PaymentTransactionConstants;
import com.pnsol.sdk.miura.emv.tlv.ISOUtil;
import com.pnsol.sdk.vo.HostResponse;
import com.pnsol.sdk.vo.TransactionVO;

final class ChipResponseTask implements Runnable, PaymentTransactionConstants {
    final PaymentDevice paymentDevice;

    ChipResponseTask(PaymentDevice paymentDevice) {
        this.paymentDevice = paymentDevice;
    }

    @Override
    public final void run() {
        try {
            // Preferences are read fresh on each run from the device's context, so a change of
            // logged-in user takes effect on the next run.
            AppPreferences appPreferences = new AppPreferences(this.paymentDevice.context);
            TransactionVO transactionVO = new TransactionVO();
            // emvData is hex text; when present it becomes the ICC data bytes on the shared
            // hostRequest, and the result VO later carries that same request. When it is null,
            // whatever ICC data hostRequest already holds is sent.
            if (this.paymentDevice.emvData != null) {
                this.paymentDevice.hostRequest.setIccData(ISOUtil.hex2byte(this.paymentDevice.emvData));
            }
            transactionVO.setHostRequest(this.paymentDevice.hostRequest);
            transactionVO.setPaymentId(this.paymentDevice.hostResponse.getPaymentId());
            transactionVO.setTransactionId(this.paymentDevice.hostResponse.getTransactionId());
            // The user id is stored under the key from getCurrentUserLoginId, and the token under
            // that id followed by "token"; for a stored id of 42 the token key is "42token".
            transactionVO.setUserId(appPreferences.loadLong(appPreferences.getCurrentUserLoginId()));
            transactionVO.setToken(appPreferences.loadString(appPreferences.loadLong(appPreferences.getCurrentUserLoginId()) + "token"));
            transactionVO.setMerchantId(appPreferences.getMerchantId());
            // The call object is kept on the shared paymentDevice.httpCall, and its body is read
            // straight after it is built.
            this.paymentDevice.httpCall = RequestServiceFactory.buildTransactionServiceForVo(transactionVO, "https://secure.gateway.example/mpaysdk/V1.2" + PaymentDevice.CHIP_RESPONSE_PATH);
            byte[] response = this.paymentDevice.httpCall.getResponseBody();
            // Anything but status 200 with a body counts as failure. If a body came back it is
            // turned into the FAIL text by ErrorMessageParser; otherwise a fixed technical-error
            // text is sent.
            if (this.paymentDevice.httpCall == null || response == null || this.paymentDevice.httpCall.getStatusCode() != 200) {
                if (this.paymentDevice.httpCall != null && response != null) {
                    PaymentDevice.disconnectDevice();
                    this.paymentDevice.handler.sendMessage(Message.obtain(this.paymentDevice.handler, FAIL, ErrorMessageParser.parseErrorMessage(response)));
                    return;
                }
                PaymentDevice.disconnectDevice();
                this.paymentDevice.handler.sendMessage(Message.obtain(this.paymentDevice.handler, FAIL, "Technical error. Please try again."));
                return;
            }
            // The decision uses hostRequest's approval flag; the gateway reply here does not
            // change it.
            if (this.paymentDevice.hostRequest.isTransactionApproved()) {
                // Only AID, AID name, TSI and TVR are copied from the reply onto the shared
                // hostResponse; its ids and response code stay as they were.
                HostResponse chipResponsevo = (HostResponse) JsonUtils.parseResponse(response, new HostResponse());
                this.paymentDevice.hostResponse.setAID(chipResponsevo.getAID());
                this.paymentDevice.hostResponse.setAIDName(chipResponsevo.getAIDName());
                this.paymentDevice.hostResponse.setTSI(chipResponsevo.getTSI());
                this.paymentDevice.hostResponse.setTVR(chipResponsevo.getTVR());
                TransactionVO approvedTransaction = new TransactionVO();
                approvedTransaction.setPaymentId(this.paymentDevice.hostResponse.getPaymentId());
                approvedTransaction.setTransactionId(this.paymentDevice.hostResponse.getTransactionId());
                // The PIN-verified flag is written onto the shared hostRequest before it is
                // attached, so the VO reports it.
                this.paymentDevice.hostRequest.setPinVerifiedFlag(this.paymentDevice.pinVerified);
                approvedTransaction.setHostRequest(this.paymentDevice.hostRequest);
                approvedTransaction.setApproved(true);
                approvedTransaction.setHostResponse(this.paymentDevice.hostResponse);
                approvedTransaction.setPaymentType(this.paymentDevice.paymentType);
                approvedTransaction.setMerchantRefInvoiceNo(this.paymentDevice.merchantRefNo);
                // The device is released and the VO's sensitive data cleared before posting.
                // Because both messages go to the same handler, TRANSACTION_COMPLETED arrives
                // before CHIP_TRANSACTION_APPROVED and its VO.
                PaymentDevice.disconnectDevice();
                PaymentDevice.clearSensitiveData(approvedTransaction);
                this.paymentDevice.handler.sendMessage(Message.obtain(this.paymentDevice.handler, TRANSACTION_COMPLETED));
                this.paymentDevice.handler.sendMessage(Message.obtain(this.paymentDevice.handler, CHIP_TRANSACTION_APPROVED, approvedTransaction));
                return;
            }
            // The enum constant is found by prefixing "R" to the host code, so a code of "51" maps
            // to R51. A code with no constant throws IllegalArgumentException and ends in the
            // generic FAIL branch instead of a decline. This lookup runs before the R00 check
            // below, so it applies on that path too.
            ResponseCodeEnum responseCode = ResponseCodeEnum.valueOf("R" + this.paymentDevice.hostResponse.getResponseCode());
            TransactionVO declinedTransaction = new TransactionVO();
            declinedTransaction.setPaymentId(this.paymentDevice.hostResponse.getPaymentId());
            declinedTransaction.setTransactionId(this.paymentDevice.hostResponse.getTransactionId());
            this.paymentDevice.hostRequest.setPinVerifiedFlag(this.paymentDevice.pinVerified);
            declinedTransaction.setHostRequest(this.paymentDevice.hostRequest);
            declinedTransaction.setApproved(false);
            declinedTransaction.setMerchantRefInvoiceNo(this.paymentDevice.merchantRefNo);
            declinedTransaction.setHostResponse(this.paymentDevice.hostResponse);
            declinedTransaction.setPaymentType(this.paymentDevice.paymentType);
            // A host code equal to R00's code still lands here when hostRequest is not marked
            // approved. It then gets a fixed customer-bank decline text; any other code uses the
            // enum constant's toString.
            if (ResponseCodeEnum.R00.getCode().equals(this.paymentDevice.hostResponse.getResponseCode())) {
                declinedTransaction.setStatus("Transaction declined by Customer bank.");
            } else {
                declinedTransaction.setStatus(responseCode.toString());
            }
            // Only R54 and R55, matched case-insensitively, show a terminal LCD text, and it is
            // shown before the device is disconnected.
            if (this.paymentDevice.hostResponse.getResponseCode().equalsIgnoreCase(ResponseCodeEnum.R54.getCode())) {
                this.paymentDevice.showLcdMessage("Expired Card");
            } else if (this.paymentDevice.hostResponse.getResponseCode().equalsIgnoreCase(ResponseCodeEnum.R55.getCode())) {
                this.paymentDevice.showLcdMessage("Incorrect PIN");
            }
            PaymentDevice.disconnectDevice();
            PaymentDevice.clearSensitiveData(declinedTransaction);
            this.paymentDevice.handler.sendMessage(Message.obtain(this.paymentDevice.handler, TRANSACTION_DECLINED, declinedTransaction));
        } catch (ServiceCallException e) {
            PaymentDevice.disconnectDevice();
            this.paymentDevice.handler.sendMessage(Message.obtain(this.paymentDevice.handler, TRANSACTION_PENDING, e.getMessage()));
        } catch (Exception e2) {
            PaymentDevice.disconnectDevice();
            this.paymentDevice.handler.sendMessage(Message.obtain(this.paymentDevice.handler, FAIL, "Technical error. Please try again."));
        }
    }
}
