/*
 * Runs a QPBOC transaction as one blocking device command. Each start call rebuilds a
 * QpbocTransBuilder from these parts: card type, sub terminal type, amounts formatted as integer
 * cents, the precomputed required tag bytes and, when set, an online PIN payload. It then sends
 * the request with the caller's timeout. Whether a PBOC encryption config has been set decides
 * between the plain command and the with-config command, and the reply is returned as
 * EmvTransInfo.
 */
package com.newland.me.module.emv;

import com.newland.me.command.emv.QpbocCommand;
import com.newland.me.command.emv.QpbocWithConfigCommand;
import com.newland.mtype.ModuleType;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.OnlinePinConfig;
import com.newland.mtype.module.common.emv.PBOCEncryConfig;
import com.newland.mtype.module.common.emv.QPBOCModule;
import com.newland.mtype.util.Dump;
import com.newland.mtypex.AbstractDeviceModule;
import com.newland.mtypex.ModuleOwner;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.concurrent.TimeUnit;

/**
 * 标准QPBOC模块实现类
 *
 */
public class QpbocModuleImpl extends AbstractDeviceModule implements QPBOCModule{
	private static DeviceLogger LOG = DeviceLoggerFactory.getLogger(QpbocModuleImpl.class);
	/**
	 * Computed once at class load from every tag EmvTransInfo relates to, and reused by every
	 * request.
	 */
	private static byte[] REQUIRED_TAGS = CommonEmvModule.encodeTags(EmvTransInfo.getRelativeTags(EmvTransInfo.class));
	private QpbocTransBuilder transRequest;
	private PBOCEncryConfig pbocEncryConfig;
	private volatile OnlinePinConfig onlinePinConfig;
	static{
		// Logs the encoded tag bytes as a hex dump once, when the class loads.
		LOG.debug("trans context:"+Dump.getHexDump(REQUIRED_TAGS));
	}

		
	public QpbocModuleImpl(ModuleOwner protocolHandler) {
		super(protocolHandler);
	}
	
	private String formatAmount(BigDecimal amt) {
		// Example: 12.345 rounds half up to 12.35, multiplied by 100 gives 1235, and the method
		// returns "1235".
		long intAmt = amt.setScale(2, RoundingMode.HALF_UP)//四舍五入到小数点后2位
				.multiply(new BigDecimal("100"))//转成整数分
				.toBigInteger()
				.longValue();//转成整数分
		// Caps the value at twelve decimal digits; 1000000000000 or more is rejected before any
		// command is sent.
		if(intAmt > 999999999999L){
			throw new IllegalArgumentException("amt out of range:"+intAmt);
		}
		return Long.toString(intAmt);
	}
	private void buildRequest(int cardType, int subTrmnlType, BigDecimal amt, BigDecimal otherAmt) {
		// A fresh builder for each call, kept in a field so doStartQPBOC can add flow-control
		// bytes before sending.
		transRequest = new QpbocTransBuilder();
		transRequest.setCardType(cardType);
		transRequest.setSubTrmnlType(subTrmnlType);
		// A null amount leaves the amount unset rather than failing.
		if(amt!=null){
			transRequest.setAmount(formatAmount(amt));
		}
		transRequest.setRequiredTags(REQUIRED_TAGS);
		//对于交外金额
		if (otherAmt != null && otherAmt.compareTo(BigDecimal.ZERO) > 0) {
			// The other amount is sent only when it is above zero; null or zero leaves it out.
			transRequest.setOtherAmount(formatAmount(otherAmt));
		}		
		//检查是否有联机密码参数
		if(onlinePinConfig!=null){
			// The PIN payload is built by EmvFlowController.buildPinPayload from whatever config
			// is set at build time.
			transRequest.setOnlinePinPayload(EmvFlowController.buildPinPayload(onlinePinConfig));
		}
	}
	/** 
	* 发起一笔QPBOC交易
	* @param cardType emv交易类型
	* @param subTrmnlType emv交易子类型
	* @param transAmt 交易金额
	* @param otherAmt 交易外金额
	* @param timeout 交易超时时间
	* @param unit 配合超时时间一起使用的时间单位
	* @param fLowControl 流程控制标记位
	* @return EmvTransInfo 交易结果
	 */
	public EmvTransInfo doStartQPBOC(int cardType, int subTrmnlType,
			BigDecimal transAmt, BigDecimal otherAmt,
			long timeout, TimeUnit unit, boolean fLowControl) {
		buildRequest(cardType,subTrmnlType,transAmt,otherAmt);
		if(fLowControl){
			// A fixed four-byte flow-control value is added only when fLowControl is true.
			transRequest.setFlowControl(new byte[]{0x36, (byte) 0x80, 0x00, (byte) 0x80});
		}
		// With no encryption config the plain QpbocCommand is sent; otherwise
		// QpbocWithConfigCommand also carries the config, and both block up to the given timeout.
		if(pbocEncryConfig == null){
			return ((QpbocCommand.Response) executeWithTimeout(new QpbocCommand(transRequest),timeout,unit)).getTransInfo();
		}else{
			return ((QpbocWithConfigCommand.Response) executeWithTimeout(new QpbocWithConfigCommand(transRequest,pbocEncryConfig),timeout,unit)).getTransInfo();
		}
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
		return ModuleType.COMMON_QPBOC;
	}


	@Override
	public void setOnlinePinConfig(OnlinePinConfig config) {
		this.onlinePinConfig = config;		
	}
	@Override
	public void setPBOCEncryConfig(PBOCEncryConfig encryConfig) {
		this.pbocEncryConfig = encryConfig;
	}
	
	@Override
	public EmvTransInfo startQPBOC(int cardType, int subTrmnlType, BigDecimal transAmt, long timeout,
			TimeUnit unit, boolean fLowControl) {
		// Delegates with no other amount.
		return doStartQPBOC(cardType,subTrmnlType,transAmt,null,timeout,unit,fLowControl);
	}

	@Override
	public EmvTransInfo startQPBOC(int cardType, int subTrmnlType, BigDecimal transAmt, BigDecimal otherAmt,
			long timeout, TimeUnit unit, boolean fLowControl) {
		return doStartQPBOC(cardType,subTrmnlType,transAmt,otherAmt,timeout,unit,fLowControl);
	}

	/**
	 * 开始qpboc交易
	 * 
	 * @param weiGoodsAmt
	 *            需要输入的交易金额
	 * @return EmvTransInfo emv结果
	 */
	@Override
	public EmvTransInfo startQPBOC(BigDecimal weiGoodsAmt, long timeout, TimeUnit unit) {
		// Uses fixed card type 0 and sub terminal type 11, with no other amount and no flow
		// control; only the amount and the timeout come from the caller.
		return doStartQPBOC(0,11,weiGoodsAmt,null,timeout,unit,false);
	}
}
