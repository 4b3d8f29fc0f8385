/*
 * Listener handed to EmvModule.getEmvTransController. The four onRequest callbacks receive the
 * controller together with the transaction info, onEmvFinished and onFallback receive only the
 * info, and onError receives the controller and the exception. Every callback except onError may
 * throw.
 */
package com.newland.mtype.module.common.emv;

/** The callbacks of an EMV transaction. */
public interface EmvControllerListener {
    void onRequestSelectApplication(EmvTransController controller, EmvTransInfo transInfo) throws Exception;

    void onRequestTransferConfirm(EmvTransController controller, EmvTransInfo transInfo) throws Exception;

    void onRequestPinEntry(EmvTransController controller, EmvTransInfo transInfo) throws Exception;

    void onRequestOnline(EmvTransController controller, EmvTransInfo transInfo) throws Exception;

    void onEmvFinished(boolean success, EmvTransInfo transInfo) throws Exception;

    void onFallback(EmvTransInfo transInfo) throws Exception;

    void onError(EmvTransController controller, Exception e);
}
