/*
 * Shared base for EMV modules. It holds the online PIN and PBOC encryption settings that callers
 * set and package code reads back. It also implements getAccountInfo on top of a controller that
 * each subclass supplies through createController. getAccountInfo starts an EMV flow, then blocks
 * the calling thread on an inner listener. The wait ends when the flow reports completion, an
 * error or a fallback, or when TIMEOUT_MS passes, and the outcome becomes card info, null or an
 * exception.
 */
package com.newland.me.module.emv;

import android.content.Context;

import com.newland.mtype.module.common.emv.EmvCardInfo;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTagRef;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.EmvTransferException;
import com.newland.mtype.module.common.emv.OnlinePinConfig;
import com.newland.mtype.module.common.emv.PBOCEncryConfig;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.AbstractDeviceModule;
import com.newland.mtypex.ModuleOwner;
import com.newland.mtypex.module.common.emv.EmvPackager;

import java.math.BigDecimal;
import java.util.Set;

public abstract class BaseEmvModule extends AbstractDeviceModule implements EmvModule {
	/**
	 * Wait limit in milliseconds (48 seconds), used for the account-info wait here and for device
	 * command timeouts in subclasses.
	 */
	protected static final int TIMEOUT_MS = 48_000;
	/**
	 * One packager shared by every instance; only its supported-tag mapping is read.
	 */
	static final EmvPackager PACKAGER = ISOUtils.newEmvPackager();
	/**
	 * volatile so that a config set on one thread is seen by another thread that reads it through
	 * getOnlinePinConfig.
	 */
	private volatile OnlinePinConfig onlinePinConfig;
	private PBOCEncryConfig pbocEncryConfig;
	public BaseEmvModule(ModuleOwner protocolHandler) {
		super(protocolHandler);
	}

	/**
	 * The listener passed in must receive the flow's callbacks, or getAccountInfo waits the full
	 * TIMEOUT_MS.
	 */
	protected abstract EmvTransController createController(
			EmvControllerListener listener);

	
	OnlinePinConfig getOnlinePinConfig() {
		return onlinePinConfig;
	}
	PBOCEncryConfig getPBOCEncryConfig() {
		return pbocEncryConfig;
	}
	@Override
	public EmvCardInfo getAccountInfo(Set<Integer> set) {
		AcctInfoListener listener = new AcctInfoListener();
		// Starts the flow with a zero amount; results come back only through the listener
		// callbacks, not as a return value.
		createController(listener).startEmv(new BigDecimal("0.00"), null, false);
		EmvCardInfo ret = null;
		try {
			// Blocks for at most TIMEOUT_MS; an interrupt ends the wait early, and the outcome is
			// judged from whatever the listener holds at that point.
			listener.await();
		} catch (InterruptedException e) {
		}
		// A successful finish returns the card info and a stored error is thrown; an unsuccessful
		// finish with no error, or a timeout with no callback, returns null.
		if (listener.finished) {
			ret = listener.cardInfo;
		} else if (listener.error != null) {
			// Fallback already stores an EmvTransferException, which is rethrown unchanged; any
			// other error is wrapped with the original as its cause.
			if (listener.error instanceof EmvTransferException) {
				throw (EmvTransferException) listener.error;
			} else {
				throw new EmvTransferException("failed to get acct info!",listener.error);
			}
		}
		return ret;
	}
	
	@Override
	public EmvTagRef getSystemSupportTagRef(int tagName) {
		return (EmvTagRef) PACKAGER.getSupportTagMapping().get(tagName);
	}
	
	@Override
	public void initEmvModule(Context context) {
	}
	@Override
	public void setOnlinePinConfig(OnlinePinConfig config) {
		onlinePinConfig = config;
	}
	@Override
	public void setPBOCEncryConfig(PBOCEncryConfig config) {
		pbocEncryConfig = config;
	}
	//---------------------------------------------------内部listener类
	private class AcctInfoListener implements EmvControllerListener {
		/**
		 * finished keeps the success flag from onEmvFinished; the callbacks write it, cardInfo and
		 * error while holding lock.
		 */
		private boolean finished = false;
		private EmvCardInfo cardInfo;
		private Throwable error;
		private Object lock = new Object();
		void await() throws InterruptedException {
			synchronized (lock) {
				// The wait is skipped when a callback has already stored a result, so a result
				// delivered before await runs is not missed; each callback calls notify to wake
				// the waiter.
				if (cardInfo == null && error == null) lock.wait(TIMEOUT_MS);
			}
		}
		
		@Override
		public void onRequestSelectApplication(EmvTransController emvController,
				EmvTransInfo transInfo) throws Exception {

		}

		@Override
		public void onFallback(EmvTransInfo swiperInfo) throws Exception {
			synchronized (lock) {
				// For account lookup a fallback counts as failure, and getAccountInfo rethrows
				// this exception.
				error = new EmvTransferException("transfer to fallback");
				lock.notify();
			}
		}

		@Override
		public void onRequestTransferConfirm(EmvTransController emvController,
				EmvTransInfo emvInfo) throws Exception {
			// Confirms automatically so the flow can continue without user input.
			emvController.transferConfirm(true);
		}

		@Override
		public void onRequestPinEntry(EmvTransController emvController,
				EmvTransInfo emvInfo) throws Exception {

		}

		@Override
		public void onRequestOnline(EmvTransController emvController,
				EmvTransInfo emvInfo) throws Exception {

		}

		@Override
		public void onEmvFinished(boolean success, EmvTransInfo emvInfo)
				throws Exception {
			synchronized (lock) {
				this.finished = success;
				// Card info is built, and the waiter woken, even when success is false;
				// getAccountInfo then ignores it because finished stays false.
				cardInfo = new EmvCardInfo(emvInfo.getCardNo(),
						emvInfo.getInterface_device_serial_number(),
						emvInfo.getCardSequenceNumber(),
						emvInfo.getCardExpirationDate());
				lock.notify();
			}
		}

		@Override
		public void onError(EmvTransController emvController, Exception e) {
			synchronized (lock) {
				// Any controller error is kept for getAccountInfo, which wraps it unless it is
				// already an EmvTransferException.
				error = e;
				lock.notify();
			}
		}
	}
}
