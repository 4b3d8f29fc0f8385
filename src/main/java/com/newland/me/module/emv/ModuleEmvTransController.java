/*
 * Connects AbstractEmvTransaction to the device's common EMV module. Every kernel call looks the
 * module up again through createTransConfig, and start and second issuance use their config-aware
 * variants when the module holds a PBOC encryption config.
 */
package com.newland.me.module.emv;

import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.emv.EmvCardInfo;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.OnlinePinConfig;
import com.newland.mtype.module.common.emv.PBOCEncryConfig;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Set;

public class ModuleEmvTransController extends AbstractEmvTransaction
  implements EmvTransController
{
  public ModuleEmvTransController(Device device, EmvControllerListener listener)
  {
    super(device, listener);
  }

  public ModuleEmvTransController(Device device, EmvControllerListener listener, List<EmvStep> steps)
  {
    super(device,listener,steps);
  }
  /**
   * Converts to whole cents: 0.005 rounds HALF_UP to 0.01 and gives "1". Values above twelve
   * digits are rejected.
   */
  private String formatAmount(BigDecimal amt)
  {
    amt = amt.setScale(2, RoundingMode.HALF_UP);
    amt = amt.multiply(new BigDecimal("100"));

    long intValue = amt.toBigInteger().longValue();
    if (intValue > 999999999999L) {
      throw new IllegalArgumentException("amt out of range:" + intValue);
    }
    return Long.toString(intValue);
  }

  private byte[] buildPinConfigPayload(OnlinePinConfig pinConfig)
  {
    return new byte[0];
  }

  /**
   * Casts the module returned by createTransConfig to CommonEmvModule on each call, and fails with
   * ClassCastException when it is another kind of module.
   */
  private CommonEmvModule registerStepHandlers()
  {
    return (CommonEmvModule) createTransConfig();
  }

  @Override
  public EmvTransInfo startTrans(EmvStartRequest request, EmvTransInfo transInfo)
  {
    CommonEmvModule emvModule = registerStepHandlers();
    PBOCEncryConfig transCfg = emvModule.getPBOCEncryConfig();
    // Without an encryption config the plain kernel start is used.
    if (transCfg == null)
      return emvModule.startTrans(request, transInfo);
    else {
      return  emvModule.startTransWithConfig(request, transInfo, transCfg);
    }
  }

  @Override
  protected EmvTransInfo processSecondIssuance(EmvStartRequest request, SecondIssuanceRequest secondIssuanceRequest,EmvTransInfo transInfo)
  {
    CommonEmvModule emvModule = registerStepHandlers();
    PBOCEncryConfig transCfg = emvModule.getPBOCEncryConfig();
    // Mirrors startTrans: the encryption config, when present, picks secondIssuanceWithConfig.
    if (transCfg == null)
      return emvModule.secondIssuance(secondIssuanceRequest, transInfo);
    else {
      return emvModule.secondIssuanceWithConfig(secondIssuanceRequest, transInfo, transCfg);
    }
  }

  @Override
  protected void finishKernel(EmvStartRequest request, boolean isSuccess) {
    CommonEmvModule emvModule = registerStepHandlers();
    // The request is not used. Only the success flag reaches setEnabled.
    emvModule.setEnabled(isSuccess);
  }

  @Override
  public EmvCardInfo getCardInfo(Set<Integer> tags)
  {
    return registerStepHandlers().queryCardInfo(tags);
  }

  @Override
  public EmvTransInfo getTransferInfo(Set<Integer> tags)
  {
    return registerStepHandlers().queryTransInfo(tags);
  }

  @Override
  protected BaseEmvModule createTransConfig() {
    // Fetches the COMMON_EMV module from the device each time instead of caching it.
    return (BaseEmvModule)getDevice().getStandardModule(ModuleType.COMMON_EMV);
  }

  /**
   * Does nothing, so starting needs no preparation in this subclass.
   */
  @Override
  protected void beforeStart()
  {
  }
}
