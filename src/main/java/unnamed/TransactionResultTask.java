/*
 * On a worker thread, sends paymentDevice.hostRequest as it stands, with no PIN step, and reports
 * the reply through paymentDevice.handler. It uses the same approve and decline rules as
 * PinEntryListener. sendHostRequest leaves the reply in the shared hostResponse, and a code equal
 * to R00's code means approval. Service-call failures become TRANSACTION_PENDING, and other
 * exceptions become FAIL.
 */
package unnamed;

import android.os.Message;

import com.pnsol.sdk.enums.ResponseCodeEnum;
import com.pnsol.sdk.exception.ServiceCallException;
import com.pnsol.sdk.interfaces.PaymentTransactionConstants;
import com.pnsol.sdk.vo.TransactionVO;

final class TransactionResultTask implements Runnable, PaymentTransactionConstants {
    final PaymentDevice paymentDevice;

    TransactionResultTask(PaymentDevice paymentDevice) {
        this.paymentDevice = paymentDevice;
    }

    @Override
    public final void run() {
        // Used only in the decline branch.
        TransactionVO transactionVO;
        try {
            this.paymentDevice.sendHostRequest(this.paymentDevice.hostRequest);
            // A missing hostResponse, or any code other than R00's, leaves the approval path.
            if (this.paymentDevice.hostResponse == null || !ResponseCodeEnum.R00.getCode().equals(this.paymentDevice.hostResponse.getResponseCode())) {
                if (this.paymentDevice.hostResponse != null) {
                    // The code maps to a constant by prefixing "R", so "54" becomes R54. An
                    // unknown code throws and ends as FAIL with the technical-error text.
                    ResponseCodeEnum responseCode = ResponseCodeEnum.valueOf("R" + this.paymentDevice.hostResponse.getResponseCode());
                    transactionVO = new TransactionVO();
                    transactionVO.setHostResponse(this.paymentDevice.hostResponse);
                    transactionVO.setPaymentId(this.paymentDevice.hostResponse.getPaymentId());
                    transactionVO.setTransactionId(this.paymentDevice.hostResponse.getTransactionId());
                    // The PIN-verified flag is written onto the shared hostRequest before it is
                    // attached to the VO.
                    this.paymentDevice.hostRequest.setPinVerifiedFlag(this.paymentDevice.pinVerified);
                    transactionVO.setHostRequest(this.paymentDevice.hostRequest);
                    transactionVO.setMerchantRefInvoiceNo(this.paymentDevice.merchantRefNo);
                    transactionVO.setApproved(false);
                    transactionVO.setPaymentType(this.paymentDevice.paymentType);
                    transactionVO.setStatus(responseCode.toString());
                    // Only R54 and R55, matched case-insensitively, show an LCD text, before the
                    // device is disconnected.
                    if (this.paymentDevice.hostResponse.getResponseCode().equalsIgnoreCase(ResponseCodeEnum.R54.getCode())) {
                        this.paymentDevice.showLcdMessage("Expired Card");
                    } else if (this.paymentDevice.hostResponse.getResponseCode().equalsIgnoreCase(ResponseCodeEnum.R55.getCode())) {
                        this.paymentDevice.showLcdMessage("Incorrect PIN");
                    }
                    PaymentDevice.disconnectDevice();
                    // Sensitive data is cleared from the VO only after the device is released and
                    // just before it is posted.
                    PaymentDevice.clearSensitiveData(transactionVO);
                    this.paymentDevice.handler.sendMessage(Message.obtain(this.paymentDevice.handler, TRANSACTION_DECLINED, transactionVO));
                    return;
                }
                return;
            }
            // TRANSACTION_COMPLETED is posted before the approved VO is built and before
            // disconnectDevice; SWIPE_TRANSACTION_APPROVED follows on the same handler.
            this.paymentDevice.handler.sendMessage(Message.obtain(this.paymentDevice.handler, TRANSACTION_COMPLETED, "Transaction Completed."));
            TransactionVO approvedTransaction = new TransactionVO();
            approvedTransaction.setHostResponse(this.paymentDevice.hostResponse);
            approvedTransaction.setPaymentId(this.paymentDevice.hostResponse.getPaymentId());
            approvedTransaction.setTransactionId(this.paymentDevice.hostResponse.getTransactionId());
            // EMI details are attached only to an approved result.
            approvedTransaction.setEmiDetailsVO(this.paymentDevice.emiDetails);
            this.paymentDevice.hostRequest.setPinVerifiedFlag(this.paymentDevice.pinVerified);
            approvedTransaction.setHostRequest(this.paymentDevice.hostRequest);
            approvedTransaction.setApproved(true);
            approvedTransaction.setMerchantRefInvoiceNo(this.paymentDevice.merchantRefNo);
            approvedTransaction.setPaymentType(this.paymentDevice.paymentType);
            PaymentDevice.disconnectDevice();
            PaymentDevice.clearSensitiveData(approvedTransaction);
            this.paymentDevice.handler.sendMessage(Message.obtain(this.paymentDevice.handler, SWIPE_TRANSACTION_APPROVED, approvedTransaction));
        } catch (ServiceCallException e) {
            PaymentDevice.disconnectDevice();
            this.paymentDevice.handler.sendMessage(Message.obtain(this.paymentDevice.handler, TRANSACTION_PENDING, e.getMessage()));
        } catch (Exception e2) {
            PaymentDevice.disconnectDevice();
            this.paymentDevice.handler.sendMessage(Message.obtain(this.paymentDevice.handler, FAIL, "Technical error. Please try again."));
        }
    }
}
