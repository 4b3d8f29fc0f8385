/*
 * Concrete EMV module that talks to the device by sending command objects and casting each reply
 * to its expected response type. Transaction steps and tag queries go through executeWithTimeout
 * with the inherited 48-second limit. AID, CA public key and terminal settings go through execute
 * and report success as a boolean. Controllers built here are ModuleEmvTransController instances:
 * the inherited getAccountInfo gets EmvStep.createForAccountInfo(), and getEmvTransController
 * callers get EmvStep.createDefault().
 */
package com.newland.me.module.emv;

import com.newland.me.command.emv.AidCommand;
import com.newland.me.command.emv.CaPublicKeyCommand;
import com.newland.me.command.emv.EnableCommand;
import com.newland.me.command.emv.QueryTransInfoCommand;
import com.newland.me.command.emv.SecondIssuanceCommand;
import com.newland.me.command.emv.SecondIssuanceWithConfigCommand;
import com.newland.me.command.emv.StartEmvCommand;
import com.newland.me.command.emv.StartEmvWithConfigCommand;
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
import com.newland.mtype.module.common.emv.PBOCEncryConfig;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.emv.TerminalConfig;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.ModuleOwner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class CommonEmvModule extends BaseEmvModule implements EmvModule {
	public CommonEmvModule(ModuleOwner protocolHandler) {
		super(protocolHandler);
	}
	

	/**
	 * 将TAG集合依次编码为字节序列
	 */
	static byte[] encodeTags(Set<Integer> requirTags) {
		// Tags are written in the set's iteration order, so a HashSet gives no fixed order; an
		// empty set yields an empty array.
		ByteArrayOutputStream tagsBuf = new ByteArrayOutputStream();
		for (int tag : requirTags) {
			// Each tag becomes the bytes returned by ISOUtils.intToBytes with the flag true, and
			// these are appended back to back with no separator.
			byte[] tagBuf = ISOUtils.intToBytes(tag, true);
			try {
				tagsBuf.write(tagBuf);
			} catch (IOException e) {
				// ByteArrayOutputStream does not fail on write, so this branch only satisfies the
				// checked IOException declared by OutputStream.write(byte[]).
				throw new DeviceRTException(-100,
						"init trans context required tag failed!");
			}
		}
		return tagsBuf.toByteArray();
	}


	@Override
	protected EmvTransController createController(
			EmvControllerListener listener) {
		// Passes the account-info step set, so the inherited getAccountInfo runs with different
		// steps from controllers returned by getEmvTransController.
		return new ModuleEmvTransController(getOwner(), listener, EmvStep.createForAccountInfo());
	}
	/**
	 * 开始emv交易
	 * 
	 * @param req
	 *            emv交易请求
	 * @return EmvTransInfo emv结果
	 */
	EmvTransInfo startTrans(EmvStartRequest req, EmvTransInfo transInfo) {
		// Blocks up to TIMEOUT_MS for the device reply, casts it to StartEmvCommand.Response and
		// passes the caller's transInfo to its getTransInfo.
		return ((StartEmvCommand.Response) executeWithTimeout(new StartEmvCommand(req),
						TIMEOUT_MS, TimeUnit.MILLISECONDS)).getTransInfo(transInfo);
	}


	/**
	 * 开始emv交易
	 * 
	 * @param req
	 *            emv交易请求
	 * @return EmvTransInfo emv结果
	 */
	EmvTransInfo startTransWithConfig(EmvStartRequest req, EmvTransInfo transInfo,
			PBOCEncryConfig pBOCEncryConfig) {
		// Same flow as startTrans, but the command also carries the PBOC encryption config.
		return ((StartEmvWithConfigCommand.Response) executeWithTimeout(new StartEmvWithConfigCommand(req,pBOCEncryConfig),
						TIMEOUT_MS, TimeUnit.MILLISECONDS)).getTransInfo(transInfo);
	}

	/**
	 * 二次授权上送
	 * 
	 * @param req
	 *            emv二次授权请求
	 * @return EmvTransInfo emv结果
	 */
	EmvTransInfo secondIssuance(SecondIssuanceRequest req, EmvTransInfo transInfo) {
		return ((SecondIssuanceCommand.Response) executeWithTimeout(new SecondIssuanceCommand(req),
						TIMEOUT_MS, TimeUnit.MILLISECONDS)).getTransInfo(transInfo);
	}
	/**
	 * 二次授权上送
	 * 
	 * @param req
	 *            emv二次授权请求
	 * @param pbocConfig 密码键盘配置
	 * @return EmvTransInfo emv结果
	 */
	EmvTransInfo secondIssuanceWithConfig(SecondIssuanceRequest req, EmvTransInfo transInfo, PBOCEncryConfig pbocConfig) {
		// Variant of secondIssuance whose command also carries the PIN pad config.
		return ((SecondIssuanceWithConfigCommand.Response) executeWithTimeout(new SecondIssuanceWithConfigCommand(req,pbocConfig),
						TIMEOUT_MS, TimeUnit.MILLISECONDS)).getTransInfo(transInfo);
	}



	EmvTransInfo queryTransInfo(Set<Integer> requTags) {
		// The set drops duplicates between the caller's tags and the transaction tags, so each tag
		// is requested once; requTags must not be null, because addAll throws NullPointerException
		// on it.
		Set<Integer> merged = new HashSet<Integer>();
		merged.addAll(requTags);
		merged.addAll(new EmvTransInfo().getRelativeTags());
		// getTransInfo receives null here rather than an existing transInfo as in startTrans.
		return ((QueryTransInfoCommand.Response) executeWithTimeout(
				new QueryTransInfoCommand(encodeTags(merged)),
				TIMEOUT_MS, TimeUnit.MILLISECONDS)).getTransInfo(null);
	}


	void setEnabled(boolean enabled) {
		execute(new EnableCommand(enabled));;
	}
	@Override
	public boolean addAID(AIDConfig aidConfig) {
		// Each setting method below turns any exception from execute into false, so the caller
		// learns success or failure but not the cause.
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
		// Sends the same clear command as clearAllCAPublicKey(rid), using the card's RID.
		try{
			execute(CaPublicKeyCommand.clearAll(cardRid));
			return true;
		}catch(Exception e){
			return false;
		}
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
		// Unlike the add, clear and delete methods, the fetch methods let exceptions from execute
		// propagate.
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
	/**
	 * 查询卡片信息
	 * 
	 * @return EmvCardInfo 查询到的卡信息
	 */
	EmvCardInfo queryCardInfo(Set<Integer> requTags) {
		Set<Integer> merged = new HashSet<Integer>();
		merged.addAll(requTags);
		// Adds the tags EmvCardInfo needs, taken through the static getRelativeTags, so the reply
		// can be read back as card info.
		merged.addAll(EmvCardInfo.getRelativeTags(EmvCardInfo.class));
		return ((QueryTransInfoCommand.Response) executeWithTimeout(
				new QueryTransInfoCommand(encodeTags(merged)),
				TIMEOUT_MS, TimeUnit.MILLISECONDS)).getCardInfo();
	}


	@Override
	public EmvTransController getEmvTransController(
			EmvControllerListener listener) {
		// Controllers handed to callers use the default step set, unlike the account-info
		// controller from createController.
		return new ModuleEmvTransController(getOwner(), listener, EmvStep.createDefault());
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
		// Reports COMMON_EMV as its standard module type, along with isStandardModule returning
		// true and no extension type.
		return ModuleType.COMMON_EMV;
	}

	@Override
	public EmvTagRef getSystemSupportTagRef(int tagName) {
		return (EmvTagRef) PACKAGER.getSupportTagMapping().get(tagName);
	}

	@Override
	public boolean setTrmnlParams(TerminalConfig config) {
		try {
			execute(new TerminalConfigCommand(config));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

}
