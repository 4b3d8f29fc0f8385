/*
 * EMV module that stands on its own rather than extending BaseEmvModule. It drives transactions
 * through EmvFlowController and sends each device step as a command object. Transaction and query
 * commands block for up to TIMEOUT_SECONDS, while AID, CA public key and terminal settings go
 * through execute and report success as a boolean. getAccountInfo starts a flow with the
 * account-info step set and blocks on an inner listener until the flow finishes, errors, falls
 * back or times out. It then returns card info, returns null or throws.
 */
package com.newland.me.module.emv;

import android.content.Context;

import com.newland.me.command.emv.AidCommand;
import com.newland.me.command.emv.CaPublicKeyCommand;
import com.newland.me.command.emv.EnableCommand;
import com.newland.me.command.emv.QueryTransInfoCommand;
import com.newland.me.command.emv.SecondIssuanceCommand;
import com.newland.me.command.emv.StartEmvCommand;
import com.newland.me.command.emv.TerminalConfigCommand;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.emv.EmvCardInfo;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTagRef;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.EmvTransferException;
import com.newland.mtype.module.common.emv.OnlinePinConfig;
import com.newland.mtype.module.common.emv.PBOCEncryConfig;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.emv.TerminalConfig;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.AbstractDeviceModule;
import com.newland.mtypex.ModuleOwner;
import com.newland.mtypex.module.common.emv.EmvPackager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * 标准EMV模块实现类
 * 
 * @see EmvModule
 * 
 */
public class StandardEmvModule extends AbstractDeviceModule implements EmvModule {
	/**
	 * Shared by all instances and read only for its supported-tag mapping.
	 */
	private static final EmvPackager PACKAGER = ISOUtils.newEmvPackager();
	/**
	 * Used directly as seconds for command timeouts and converted to 60000 milliseconds for the
	 * account-info wait.
	 */
	private static final int TIMEOUT_SECONDS = 60;
	/**
	 * volatile so that a config set by one thread is seen when another thread reads it through
	 * getOnlinePinConfig.
	 */
	private volatile OnlinePinConfig onlinePinConfig;
	private volatile PBOCEncryConfig pbocEncryConfig;
	public StandardEmvModule(ModuleOwner protocolHandler) {
		super(protocolHandler);
	}

	/**
	 * 将TAG集合依次编码为字节序列
	 */
	static byte[] encodeTags(Set<Integer> requirTags) {
		// Tags are appended in set iteration order with no separator; an empty set gives an empty
		// array.
		ByteArrayOutputStream tagsBuf = new ByteArrayOutputStream();
		for (int tag : requirTags) {
			// Each tag is turned into bytes by ISOUtils.intToBytes with the flag true.
			byte[] tagBuf = ISOUtils.intToBytes(tag, true);
			try {
				tagsBuf.write(tagBuf);
			} catch (IOException e) {
				// ByteArrayOutputStream does not fail here; the catch only meets the checked
				// IOException of OutputStream.write(byte[]).
				throw new DeviceRTException(-100,
						"init trans context required tag failed!");
			}
		}
		return tagsBuf.toByteArray();
	}


	/**
	 * 开始emv交易
	 * 
	 * @param req
	 *            emv交易请求
	 * @return EmvTransInfo emv结果
	 */
	EmvTransInfo startTrans(EmvStartRequest req, EmvTransInfo transInfo) {
		// Waits up to 60 seconds for the reply, casts it to StartEmvCommand.Response and passes
		// transInfo to its getTransInfo.
		return ((StartEmvCommand.Response) executeWithTimeout(new StartEmvCommand(req),
						TIMEOUT_SECONDS, TimeUnit.SECONDS)).getTransInfo(transInfo);
	}

	/**
	 * 二次授权上送
	 * 
	 * @param req
	 *            emv二次授权请求
	 * @return EmvTransInfo emv结果
	 */
	EmvTransInfo secondIssuance(SecondIssuanceRequest req, EmvTransInfo transInfo) {
		// Uses the same 60-second limit and response handling as startTrans.
		return ((SecondIssuanceCommand.Response) executeWithTimeout(new SecondIssuanceCommand(req),
						TIMEOUT_SECONDS, TimeUnit.SECONDS)).getTransInfo(transInfo);
	}


	EmvTransInfo queryTransInfo(Set<Integer> requTags) {
		Set<Integer> merged = new HashSet<Integer>();
		// The set removes duplicates between the caller's tags and the transaction's own tags; a
		// null requTags throws NullPointerException from addAll.
		merged.addAll(requTags);
		merged.addAll(new EmvTransInfo().getRelativeTags());
		// getTransInfo receives null here rather than an existing transInfo.
		return ((QueryTransInfoCommand.Response) executeWithTimeout(
				new QueryTransInfoCommand(encodeTags(merged)),
				TIMEOUT_SECONDS, TimeUnit.SECONDS)).getTransInfo(null);
	}
	
	OnlinePinConfig getOnlinePinConfig() {
		return onlinePinConfig;
	}
	void setEnabled(boolean enabled) {
		execute(new EnableCommand(enabled));;
	}
	@Override
	public boolean addAID(AIDConfig aidConfig) {
		// The setting methods turn any exception from execute into false, so the caller sees no
		// cause.
		try{
			execute(AidCommand.add(aidConfig));
			return true;
		}catch(Exception e){
			return false;
		}
	}

	@Override
	public boolean addAIDWithDataSource(byte[] dataSource) {
		try{
			execute(AidCommand.addWithDataSource(dataSource));
			return true;
		}catch(Exception e){
			return false;
		}
	}

	@Override
	public boolean addCAPublicKey(byte[] rid, CAPublicKey caPublicKey) {
		try{
			execute(CaPublicKeyCommand.add(rid, caPublicKey));
			return true;
		}catch(Exception e){
			return false;
		}
	}

	@Override
	public boolean addCAPublicKeyWithDataSource(byte[] dataSource) {
		try{
			execute(CaPublicKeyCommand.addWithDataSource(dataSource));
			return true;
		}catch(Exception e){
			return false;
		}
	}

	@Override
	public boolean clearAllAID() {
		try{
			execute(AidCommand.clearAll());
			return true;
		}catch(Exception e){
			return false;
		}
	}

	@Override
	public boolean clearAllCAPublicKey() {
		return false;
	}

	@Override
	public boolean clearAllCAPublicKey(byte[] rid) {
		try{
			execute(CaPublicKeyCommand.clearAll(rid));
			return true;
		}catch(Exception e){
			return false;
		}
	}

	@Override
	public boolean clearCAPublicKeyByRid(byte[] cardRid) {
		return false;
	}

	@Override
	public boolean deleteAID(byte[] aid) {
		try{
			execute(AidCommand.delete(aid));
			return true;
		}catch(Exception e){
			return false;
		}
	}

	@Override
	public boolean deleteCAPublicKey(byte[] rid, int index) {
		try{
			execute(CaPublicKeyCommand.delete(rid,index));
			return true;
		}catch(Exception e){
			return false;
		}
	}

	@Override
	public List<AIDConfig> fetchAllAID() {
		// The fetch methods do not catch, so device errors reach the caller.
		return ((AidCommand.Response) execute(AidCommand.fetchAll())).getAidList();
	}

	@Override
	public AIDConfig fetchSpecifiedAID(byte[] aid) {
		return ((AidCommand.Response) execute(AidCommand.fetchSpecified(aid))).getAid();
	}

	@Override
	public CAPublicKey fetchSpecifiedCAPublicKey(byte[] rid, int index) {
		return ((CaPublicKeyCommand.Response) execute(CaPublicKeyCommand.fetchSpecified(rid, index))).getCaPublicKey();
	}

	EmvCardInfo queryCardInfo(Set<Integer> requTags) {
		Set<Integer> merged = new HashSet<Integer>();
		merged.addAll(requTags);
		//包含查询卡信息需要的TAG
		merged.addAll(EmvCardInfo.getRelativeTags(EmvCardInfo.class));
		// The same query command is used as in queryTransInfo, but the reply is read as card info.
		return ((QueryTransInfoCommand.Response) executeWithTimeout(
				new QueryTransInfoCommand(encodeTags(merged)),
				TIMEOUT_SECONDS, TimeUnit.SECONDS)).getCardInfo();
	}

	@Override
	public EmvCardInfo getAccountInfo(Set<Integer> extTags) {

		AcctInfoWaitListener listener = new AcctInfoWaitListener();
		// Starts with a zero amount and the account-info step set; results come back only through
		// the listener.
		new EmvFlowController(getOwner(), listener, EmvStep.createForAccountInfo()).startEmv(
				new BigDecimal("0.00"), null, false);
		EmvCardInfo ret = null;
		try {
			// Blocks for up to 60 seconds; an interrupt ends the wait early, and the outcome is
			// read from the listener's current fields.
			listener.await();
		} catch (InterruptedException e) {
		}
		// A successful finish returns the card info and a stored error is thrown; an unsuccessful
		// finish without an error, or a timeout, yields null.
		if (listener.finished) {
			ret = listener.cardInfo;
		} else if (listener.error != null) {
			// Fallback errors are already EmvTransferException and are rethrown as they are; other
			// errors are wrapped with the original as the cause.
			if (listener.error instanceof EmvTransferException) {
				throw (EmvTransferException) listener.error;
			} else {
				throw new EmvTransferException("failed to get acct info!",listener.error);
			}
		}
		return ret;
	}

	@Override
	public EmvTransController getEmvTransController(
			EmvControllerListener listener) {
		// Caller-supplied listeners get the default step set, unlike the account-info flow.
		return new EmvFlowController(getOwner(), listener, EmvStep.createDefault());
	}

	@Override
	public boolean isStandardModule() {
		return true;
	}

	@Override
	public String getExModuleType() {
		return null;
	}

	@Override
	public ModuleType getStandardModuleType() {
		return ModuleType.COMMON_ME11EMV;
	}

	@Override
	public EmvTagRef getSystemSupportTagRef(int tagName) {
		// Looks the tag up in the shared packager's supported-tag mapping and casts the entry to
		// EmvTagRef.
		return (EmvTagRef) PACKAGER.getSupportTagMapping().get(tagName);
	}

	@Override
	public void initEmvModule(Context context) {

	}

	@Override
	public void setOnlinePinConfig(OnlinePinConfig config) {
		this.onlinePinConfig = config;
	}

	private class AcctInfoWaitListener implements EmvControllerListener{
		/**
		 * Results of the account-info flow; the callbacks write them under lock, and
		 * getAccountInfo reads them after await returns.
		 */
		private boolean finished = false;
		private EmvCardInfo cardInfo;
		private Throwable error;
		private Object lock = new Object();

		void await() throws InterruptedException {
			synchronized (lock) {
				// Skips the wait when a callback has already stored a result, so an early result
				// is not missed; each callback calls notify to wake the waiter.
				if (cardInfo == null && error == null) lock.wait(TimeUnit.SECONDS.toMillis(TIMEOUT_SECONDS));
			}
		}

		@Override
		public void onEmvFinished(boolean success,
				EmvTransInfo emvProcessResult) throws Exception {
			synchronized (lock) {
				this.finished = success;
				// Card info is built, and the waiter woken, even when success is false;
				// getAccountInfo then returns null because finished stays false.
				cardInfo = new EmvCardInfo(
						emvProcessResult.getCardNo(),
						emvProcessResult.getInterface_device_serial_number(),
						emvProcessResult.getCardSequenceNumber(),
						emvProcessResult.getCardExpirationDate());
				lock.notify();
			}
		}

		@Override
		public void onError(EmvTransController emvController, Exception e) {
			synchronized (lock) {
				error = e;
				lock.notify();
			}
		}

		@Override
		public void onFallback(EmvTransInfo emvProcessResult) throws Exception {
			synchronized (lock) {
				// A fallback counts as failure, and getAccountInfo rethrows this exception.
				error = new EmvTransferException("transfer to fallback");
				lock.notify();
			}
		}

		@Override
		public void onRequestOnline(EmvTransController emvController,
				EmvTransInfo emvProcessResult) throws Exception {

		}

		@Override
		public void onRequestPinEntry(EmvTransController emvController,EmvTransInfo emvProcessResult) throws Exception {

		}

		@Override
		public void onRequestSelectApplication(
				EmvTransController emvController,
				EmvTransInfo emvProcessResult) throws Exception {
		}

		/**
		 * Takes no action; no transfer confirmation is sent back to the controller.
		 */
		@Override
		public void onRequestTransferConfirm(EmvTransController emvController,
				EmvTransInfo emvProcessResult) throws Exception {

		}
	}

	@Override
	public boolean setTrmnlParams(TerminalConfig config) {
		try {
			// Any failure while sending the terminal config returns false.
			execute(new TerminalConfigCommand(config));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void setPBOCEncryConfig(PBOCEncryConfig encryConfig) {
		this.pbocEncryConfig = encryConfig;
	}
}
