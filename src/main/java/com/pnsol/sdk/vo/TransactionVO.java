/*
 * Serves as both request and reply. For a void, PaymentInitialization fills a new one with rrn and
 * voidReferenceNo; for sale completion, with a formatted amount and rrn. For transaction details
 * it takes the caller's object and adds the signature. callHost then sets userId, token and
 * merchantId and posts it. It nests HostRequest, HostResponse, CustomerDetailsVO,
 * AcquirerEmiDetailsVO and a LogEntry list, which are serialized along with it.
 */
package com.pnsol.sdk.vo;

import com.pnsol.sdk.miura.logging.LogEntry;
import com.pnsol.sdk.miura.request.HostRequest;
import java.io.Serializable;
import java.util.List;

/** A card transaction: the card data sent, the host reply, and the outcome reported to the app. */
public class TransactionVO extends BaseVO {

    private static final long serialVersionUID = 1L;

    private HostRequest hostRequest;
    private HostResponse hostResponse;
    /**
     * Separate from HostResponse.paymentId; nothing here copies one into the other, and an unset
     * value reads 0.
     */
    private long paymentId;
    private String transactionId;
    /**
     * callHost overwrites this with the stored merchant id on every post, replacing any value the
     * caller set earlier; userId and token are overwritten the same way.
     */
    private String merchantId;
    private boolean approved;
    private String paymentType;
    private String merchantRefInvoiceNo;
    private String status;
    private AcquirerEmiDetailsVO emiDetailsVO;
    private CustomerDetailsVO customerDetails;
    /**
     * Stored by reference. Serializing this object needs the list implementation itself to be
     * serializable, such as ArrayList; otherwise it throws NotSerializableException.
     */
    private List<LogEntry> pedLog;
    private String rrn;
    /**
     * Sale completion stores the two-decimal form: "12.345" becomes "12.35" by HALF_UP and " 7 "
     * becomes "7.00", while "0", "-5" or "abc" become null.
     */
    private String amount;
    private String voidReferenceNo;
    /**
     * The caller's byte array is kept as is, not copied; initiateTransactionDetails sets it even
     * when it is null.
     */
    private byte[] signature;

    public HostRequest getHostRequest() {
        return hostRequest;
    }

    public void setHostRequest(HostRequest hostRequest) {
        this.hostRequest = hostRequest;
    }

    public HostResponse getHostResponse() {
        return hostResponse;
    }

    public void setHostResponse(HostResponse hostResponse) {
        this.hostResponse = hostResponse;
    }

    public long getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(long paymentId) {
        this.paymentId = paymentId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public boolean isApproved() {
        return approved;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getMerchantRefInvoiceNo() {
        return merchantRefInvoiceNo;
    }

    public void setMerchantRefInvoiceNo(String merchantRefInvoiceNo) {
        this.merchantRefInvoiceNo = merchantRefInvoiceNo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public AcquirerEmiDetailsVO getEmiDetailsVO() {
        return emiDetailsVO;
    }

    public void setEmiDetailsVO(AcquirerEmiDetailsVO emiDetailsVO) {
        this.emiDetailsVO = emiDetailsVO;
    }

    public CustomerDetailsVO getCustomerDetails() {
        return customerDetails;
    }

    public void setCustomerDetails(CustomerDetailsVO customerDetails) {
        this.customerDetails = customerDetails;
    }

    public List<LogEntry> getPedLog() {
        return pedLog;
    }

    public void setPedLog(List<LogEntry> pedLog) {
        this.pedLog = pedLog;
    }

    public String getRrn() {
        return rrn;
    }

    public void setRrn(String rrn) {
        this.rrn = rrn;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getVoidReferenceNo() {
        return voidReferenceNo;
    }

    public void setVoidReferenceNo(String voidReferenceNo) {
        this.voidReferenceNo = voidReferenceNo;
    }

    public byte[] getSignature() {
        return signature;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }
}
