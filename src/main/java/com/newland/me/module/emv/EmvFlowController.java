/*
 * Drives one EMV card transaction as a chain of steps run against the device's common EMV module,
 * and reports progress to an EmvControllerListener. runTransaction builds an EmvStartRequest from
 * the card reader state, the amounts and the PIN config. advanceStep then picks the next step,
 * sends that step's code to the kernel, and passes the kernel's result to the step's handler. The
 * handler either loops back into advanceStep, finishes, falls back or requests online
 * authorisation. The mutable currentStep and transInfo are shared between the calling thread and
 * listener callbacks, which run on a static thread pool that every instance uses. The online reply
 * comes back through secondIssuance, which ends the kernel session and notifies the listener.
 */
package com.newland.me.module.emv;

import com.newland.me.cmd.emv.IntConverter;
import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.emv.EmvCardInfo;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.EmvTransferException;
import com.newland.mtype.module.common.emv.OnlinePinConfig;
import com.newland.mtype.module.common.emv.PBOCEncryConfig;
import com.newland.mtype.module.common.emv.ProcessEmvStepException;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.util.Dump;
import com.newland.mtype.util.ISOUtils;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p>文件名称 : EmvFlowController.java</p>
 * <p>类描述 : emv 交易流程控制类</p>
 */
public class EmvFlowController implements EmvTransController {

  /**
   * 退出emv流程
   */
  private static final int CODE_ABORT = 255;
  /**
   * 降级处理
   */
  private static final int CODE_RESTART = 254;
  /**
   * 核心线程数
   */
  private static final int THREAD_CORE_SIZE = 5;

  /**
   * Extra threads beyond the five core threads are created only once the 10-slot task queue is
   * full, and idle ones above the core size end after one second.
   */
  private static final int THREAD_MAX_SIZE = 64;

  private static final int DEFAULT_PRIORITY = 1;

  /**
   * Written as the bypass flag in the PIN payload when the config does not allow bypass.
   */
  private static final int MODE_DISABLED = 0;

  private static final int MODE_ENABLED = 1;

  /**
   * Written as the single byte that follows the PIN manage type, and also used to fill the default
   * PIN padding.
   */
  private static final int PIN_TYPE_PLAIN = 0;

  private static final int PIN_TYPE_ENCRYPTED = 1;

  private static final int SCRIPT_NONE = 0;

  private static final int SCRIPT_PRESENT = 1;

  /**
   * stepCodeMap sends this kernel step code for EmvStep.PROCESS.
   */
  private static final int STEP_CODE_ONLINE = 4;

  /**
   * stepCodeMap sends this kernel step code for EmvStep.ONLINE_DECISION.
   */
  private static final int STEP_CODE_OFFLINE = 6;

  /**
   * For any step, this kernel result makes BaseStep.handleResult move on to the next step.
   */
  private static final int RESULT_APPROVED = 0;

  /**
   * Ends the transaction with success true when it comes at ONLINE_DECISION or after second
   * issuance.
   */
  private static final int RESULT_DECLINED = 1;

  /**
   * Ends the transaction with success false, both in handleResult and after second issuance.
   */
  private static final int RESULT_ONLINE = 2;

  /**
   * Only honoured at ONLINE_DECISION, where it sets fallbackRequested so that advanceStep goes to
   * REQUEST_ONLINE.
   */
  private static final int RESULT_FALLBACK = 3;

  /**
   * Only accepted after second issuance, where it ends the transaction with success false.
   */
  private static final int RESULT_UNKNOWN = 4;


  /**
   * 任务队列
   */
  private static final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>(10);

  /**
   * 线程工厂
   */
  private static final ThreadFactory threadFactory = new ThreadFactory() {
    /**
     * 线程计数器
     */
    private final AtomicInteger threadCounter = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable r) {
      // Each pool thread gets the next counter value in its name, starting from 1.
      Thread thread = new Thread(r, "EMV EXECUTOR -" + threadCounter.getAndIncrement());
      return thread;
    }
  };

  /**
   * EMV线程池
   */
  private final static ThreadPoolExecutor executor = new ThreadPoolExecutor(THREAD_CORE_SIZE, THREAD_MAX_SIZE,
      1, TimeUnit.SECONDS, taskQueue, threadFactory);

  /**
   * 日志类
   */
  private static DeviceLogger logger = DeviceLoggerFactory.getLogger(ModuleEmvTransController.class);


  /**
   * Maps steps to kernel step codes. advanceStep fails with EmvTransferException for any step that
   * has no entry.
   */
  private static Map<EmvStep,Integer> stepCodeMap=new HashMap<EmvStep,Integer>();


  /**
   * 交易信息关联的TAG集合
   */
  private static byte[] transContext;

  /**
   * 二次授权请求
   */
  private SecondIssuanceRequest pendingSecondIssuance;

  /**
   * EMV交易信息(同交易流程共享)
   */
  private EmvTransInfo transInfo = null;
  /**
   * 交易开始请求
   */
  private EmvStartRequest transRequest;
  /**
   * 当前流程
   */
  private volatile EmvStep currentStep =EmvStep.INITIAL;
  /**
   * 自定义流程
   */
  private List<EmvStep> allowedSteps;
  /**
   * 流程处理器
   */
  private final Map<EmvStep, StepHandler> stepHandlers = new HashMap<EmvStep, StepHandler>();
  /**
   * 是否转入联机流程
   */
  private boolean fallbackRequested = false;
  /**
   * EMV监听事件
   */
  private EmvControllerListener listener;
  /**
   * 设备
   */
  private Device device;

  /**
   * 底层EMV模块
   */
  private CommonEmvModule emvModule;

  /**
   * allowedSteps starts as an empty list here. The module is looked up once and kept for the life
   * of the controller.
   */
  private EmvFlowController(Device device, EmvControllerListener listener) {
    allowedSteps = new ArrayList<EmvStep>();
    this.listener = listener;
    this.device = device;
    this.emvModule = (CommonEmvModule) device.getStandardModule(ModuleType.COMMON_EMV);
    registerStepHandlers();
  }

  /**
   * Stores the caller's list itself as allowedSteps. The second registerStepHandlers call only
   * replaces the same four entries.
   */
  EmvFlowController(Device device, EmvControllerListener listener, List<EmvStep> steps) {
    this(device, listener);
    allowedSteps = steps;
    registerStepHandlers();
  }

  /**
   * 格式化金额,返回用分为单位的字符串
   * @param amount 金额
   * @return 字符串
   */
  private String formatAmount(BigDecimal amount) {
    // Rounds to cents, then scales to a whole number: 12.345 becomes 12.35 (HALF_UP), then
    // 1235.00, then "1235".
    amount = amount.setScale(2, RoundingMode.HALF_UP);
    amount = amount.multiply(new BigDecimal("100"));
    long intValue = amount.toBigInteger().longValue();
    // Caps the value at twelve digits of cents. Negative amounts are not rejected and keep their
    // minus sign.
    if (intValue > 999999999999L) {
      throw new IllegalArgumentException("amt out of range:" + intValue);
    }
    return Long.toString(intValue);
  }

  static {
    // Runs once per class load, so every instance sends the same encoded tag list as its tag
    // context.
    stepCodeMap.put(EmvStep.START, 0);
    stepCodeMap.put(EmvStep.CONFIRM, 1);
    stepCodeMap.put(EmvStep.PROCESS, STEP_CODE_ONLINE);
    stepCodeMap.put(EmvStep.ONLINE_DECISION, STEP_CODE_OFFLINE);
    transContext = CommonEmvModule.encodeTags(EmvTransInfo.getRelativeTags(EmvTransInfo.class));
    logger.debug("trans context:" + Dump.getHexDump(transContext));
  }

  /**
   * 发起联机实现
   * @param emvTransInfo 交易上下文
   * @throws Exception 发生错误
   */
  private void proceedToOnline(EmvTransInfo emvTransInfo) throws Exception {
    // Going online is accepted only from ONLINE_DECISION. The step moves to REQUEST_ONLINE before
    // the listener is notified on a pool thread.
    synchronized(currentStep){
      if (currentStep != EmvStep.ONLINE_DECISION) {
        throw new EmvTransferException("not accepted step:" + currentStep);
      } else {
        currentStep = EmvStep.REQUEST_ONLINE;
      }
    }
    requestOnline(emvTransInfo);
  }


  /**
   * 处理emv异常
   * @param e emv
   */
  private void handleError(Exception e) {
    // Closes the kernel with failure, logs a failure to do so, and in every case reports the
    // original exception to the listener.
    try {
      finishKernel(false);
    } catch (Exception ex) {
      logger.error("invoke emv finish command failed!", ex);
    } finally {
      notifyError(e);
    }
  }

  /**
   * 结束EMV底层动作
   * @param isSuccess 是否成功
   */
  private void finishKernel(boolean isSuccess) {
    // Makes finishing idempotent: once the step is FINISHED, later calls leave the module
    // untouched.
    synchronized(currentStep) {
      if (currentStep == EmvStep.FINISHED) {
        return;
      } else {
        currentStep = EmvStep.FINISHED;
      }
    }
    emvModule.setEnabled(isSuccess);
  }

  /**
   * 发送Emv流程处理完成通知
   * @param isSuccess 是否成功
   * @param emvTransInfo 交易信息
   */
  private void notifyFinished(final boolean isSuccess, final EmvTransInfo emvTransInfo) {
    // The listener runs on a pool thread. If it throws, handleError finds the step already
    // FINISHED and only reports the error.
    executor.execute(new Runnable() {
      @Override
      public void run() {
        try {
          listener.onEmvFinished(isSuccess, emvTransInfo);
        } catch (Exception e) {
          handleError(e);
        }
      }
    });
  }

  /**
   * 判断类型是否包含在数组中
   * @param types 类型
   * @param target 目标类型
   * @return 是否包含
   */
  private boolean containsType(ModuleType[] types, ModuleType target) {
    boolean isContained = false;
    for (ModuleType ty : types) {
      // Compares by identity, which is enough for enum constants.
      if (target == ty) {
        isContained = true;
        break;
      }
    }

    return isContained;
  }

  /**
   * 构建PIN报文
   * @param config 联机型PIN编码配置类
   * @return 字节码流
   */
  public static byte[] buildPinPayload(OnlinePinConfig config) {
    // Lays out the payload in this order: work key index, PIN manage type, one zero byte, 20 bytes
    // of 0x46, a BCD length plus the key bytes, max input length, 10 padding bytes, bypass flag,
    // timeout, then a BCD length plus the GBK display text. A null config yields null, and any
    // failure is rethrown as EmvTransferException.
    try {
      byte[] data = null;
      if (config != null) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int workKey = 0;
        WorkingKey wk = config.getWorkingKey();
        byte[] pinEncryKey = null;
        if (wk == null) {
          throw new IllegalArgumentException("wk should not be null!");
        }
        // The index is written in both branches. Only the key bytes differ: without an outside key
        // they are empty, so the length field encodes 0.
        if (wk.isUsingOutWK()) {
          workKey = wk.getIndex();
          pinEncryKey = wk.getWk();
        } else {
          workKey = wk.getIndex();
          pinEncryKey = new byte[0];
        }

        PinManageType pinType = config.getPinManageType();
        int inputMaxLen = config.getInputMaxLen();
        byte[] padding = config.getPinPadding();
        boolean enableBypass = config.isEnterEnabled();
        int timeOut = config.getTimeout();
        String content = config.getDisplayContent();

        IntConverter intConverter = new IntConverter();
        buf.write(intConverter.encodeInt(workKey));
        buf.write(new com.newland.me.cmd.pin.convert.PinManageTypeConverter().encode(pinType));
        buf.write(PIN_TYPE_PLAIN);
        byte[] ipek = new byte[20];
        java.util.Arrays.fill(ipek, (byte) 0x46);
        buf.write(ipek);
        // A four-digit BCD length prefix comes before the variable-length key bytes.
        buf.write(ISOUtils.intToBCD(pinEncryKey.length, 4, true));
        buf.write(pinEncryKey);
        buf.write(intConverter.encodeInt(inputMaxLen));
        // A missing padding defaults to ten zero bytes. A padding of any length other than 10 is
        // rejected.
        if (padding == null) {
          padding = new byte[10];
          java.util.Arrays.fill(padding, (byte) PIN_TYPE_PLAIN);
        } else {
          if (padding.length != 10) {
            throw new EmvTransferException("pin padding length should be 10!");
          }
        }
        buf.write(padding);
        if (enableBypass) {
          buf.write(intConverter.encodeInt(MODE_ENABLED));
        } else {
          buf.write(intConverter.encodeInt(MODE_DISABLED));
        }
        buf.write(intConverter.encodeInt(timeOut));
        // A null display text fails here and surfaces as EmvTransferException.
        byte[] strU = content.getBytes("GBK");
        buf.write(ISOUtils.intToBCD(strU.length, 4, true));
        buf.write(strU);
        data = buf.toByteArray();
        logger.debug("pin config payload:" + Dump.getHexDump(data));
      }
      return data;
    } catch (Exception e) {
      throw new EmvTransferException("failed to create pinconfg payload:" + e.getMessage(), e);
    }

  }

  /**
   * 构造EMV交易基础数据
   * @param cardType 交易参数
   * @param transType 交易参数
   * @param amount 金额
   * @param cashbackAmount 返现金额
   * @param qPboc 是否qPBOC
   */
  private void prepareTransaction(int cardType, int transType, BigDecimal amount, BigDecimal cashbackAmount, boolean qPboc) {
    // Each call replaces the request from any earlier transaction.
    transRequest = new EmvStartRequest();

    com.newland.me.me11.external.ME11ExternalModule readModule = getCardReadModule();
    if (readModule.getSupportedModules() == null) {
      throw new EmvTransferException("get last cardread state failed!");
    }
    // When both are supported, contact IC (interface 0) wins over contactless (interface 1). When
    // neither is supported, the card counts as magnetic and is refused.
    if (containsType(readModule.getSupportedModules(), ModuleType.COMMON_ICCARD)) {
      transRequest.setCardInterface(0);
    } else {
      if (containsType(readModule.getSupportedModules(), ModuleType.COMMON_RFCARD)) {
        transRequest.setCardInterface(1);
      } else {
        throw new EmvTransferException("Magnetic card should not start an emv transfer flow!");
      }
    }
    transRequest.setCardType(cardType);
    transRequest.setTransType(transType);
    // A null amount leaves the amount unset. Cashback is set only when it is greater than zero.
    if (amount != null) {
      transRequest.setAmount(formatAmount(amount));
    }
    if (cashbackAmount != null && cashbackAmount.compareTo(BigDecimal.ZERO) > 0) {
      transRequest.setCashbackAmount(formatAmount(cashbackAmount));
    }

    OnlinePinConfig config = emvModule.getOnlinePinConfig();
    if(qPboc){
      transRequest.setQPboc(true);
    }else{
      transRequest.setQPboc(false);
    }
    // The PIN payload is attached only when the module holds an online PIN config.
    if (config != null) {
      transRequest.setPinConfig(buildPinPayload(config));
    }
    // 设置返回TAG
    transRequest.setTagContext(transContext);
  }


  /**
   * 通知降级
   * @param transInfo 交易信息
   */
  private void notifyFallback(final EmvTransInfo transInfo) {
    // Runs on a pool thread. A listener failure goes through handleError.
    executor.execute(new Runnable() {
      @Override
      public void run() {
        try {
          listener.onFallback(transInfo);
        } catch (Exception e) {
          handleError(e);
        }
      }
    });
  }


  /**
   * 通知错误
   * @param e 错误
   */
  private void notifyError(final Exception e) {
    // A failure inside onError is only logged, so error reporting never recurses back into
    // handleError.
    executor.execute(new Runnable() {
      @Override
      public void run() {
        try {
          listener.onError(EmvFlowController.this, e);
        } catch (Exception ex) {
          logger.error("do listener onEmvError meeting error!", ex);
        }
      }
    });

  }


  /**
   * 结束交易
   * @param isSuccess 是否结束成功
   */
  private void finishTransaction(boolean isSuccess) {
    // onEmvFinished is scheduled even when finishKernel throws, so the listener can then get both
    // onError and onEmvFinished.
    try {
      finishKernel(isSuccess);
    } catch (Exception ex) {
      handleError(ex);
    } finally {
      notifyFinished(isSuccess, transInfo);
    }
  }


  /**
   * 注册流程处理器
   */
  private void registerStepHandlers() {
    // These are the same four steps that have kernel codes in stepCodeMap. Any other step has no
    // handler.
    stepHandlers.put(EmvStep.START,new SelectApplicationStep());
    stepHandlers.put(EmvStep.CONFIRM, new TransferConfirmStep());
    stepHandlers.put(EmvStep.PROCESS, new PinEntryStep());
    stepHandlers.put(EmvStep.ONLINE_DECISION, new IdleStep());
  }

  /**
   * 发起联机请求
   * @param emvTransInfo 联机
   */
  private void requestOnline(final EmvTransInfo emvTransInfo) {
    executor.execute(new Runnable() {
      @Override
      public void run() {
        try {
          listener.onRequestOnline(EmvFlowController.this, emvTransInfo);
        } catch (Exception e) {
          handleError(e);
        }
      }
    });
  }

  /**
   * 前进到下一流程
   */
  private void advanceStep() {
    // Acts as the central dispatcher, and step handlers call it again recursively. A run of
    // approved steps therefore proceeds in one call stack on the caller's thread.
    try {
      if (currentStep == null) {
        throw new EmvTransferException("current step should not be null!");
      }
      final EmvStep nextStep;
      // At ONLINE_DECISION the allowedSteps list is not consulted: the flag set by a fallback
      // result chooses REQUEST_ONLINE, otherwise FINISHED.
      if (currentStep == EmvStep.ONLINE_DECISION) {
        if (fallbackRequested) {
          nextStep = EmvStep.REQUEST_ONLINE;
        } else {
          nextStep = EmvStep.FINISHED;
        }
      } else {
        nextStep = currentStep.next(allowedSteps);
      }
      // When there is no next step, the transaction finishes as a success.
      if (nextStep == null) {
        finishTransaction(true);
      } else {
        if (nextStep == EmvStep.REQUEST_ONLINE) {
          proceedToOnline(transInfo);
        } else {
          // processSecondIssuance accepts this only when currentStep is REQUEST_ONLINE. Otherwise
          // it throws, and the catch below reports the error.
          if (nextStep == EmvStep.SECOND_ISSUANCE) {
            processSecondIssuance();
          } else {
            if (nextStep == EmvStep.FINISHED) {
              finishTransaction(true);
            } else {
              // currentStep is updated before the kernel call, so the handler and the stepCodeMap
              // lookup both see the new step.
              currentStep = nextStep;
              Integer stepCode =stepCodeMap.get(currentStep);
              if (stepCode == null) {
                throw new EmvTransferException("unknown step translate to pboc step:" + nextStep);
              }
              transRequest.setStepCode(stepCode);
              // A module-level encryption config decides whether the kernel is started with or
              // without that config.
              PBOCEncryConfig transCfg=emvModule.getPBOCEncryConfig();
              if(transCfg==null){
                transInfo=emvModule.startTrans(transRequest, transInfo);
              }else{
                transInfo=emvModule.startTransWithConfig(transRequest, transInfo,transCfg);
              }
              StepHandler handler = stepHandlers.get(currentStep);
              if (handler == null) {
                throw new EmvTransferException("unknown error!,why callback is null!");
              }

              // The handler reads the transInfo just returned. Anything it throws is caught below.
              handler.handleResult();
            }
          }
        }
      }
    } catch (Exception e) {
      // Any failure in dispatch ends the kernel with failure and reports the error to the
      // listener.
      handleError(e);
    }
  }


  @Override
  public void cancelEmv() {
    // Disables the module only. currentStep is not changed and the listener is not notified.
    emvModule.setEnabled(false);
  }


  @Override
  public void selectApplication(byte[] aid) {

    throw new UnsupportedOperationException("not support this application yet!");
  }

  @Override
  public void cancelEmv(boolean isRequestSwipeCardOrInsertCard) {
    // The caller's flag goes straight to setEnabled.
    emvModule.setEnabled(isRequestSwipeCardOrInsertCard);
  }

  @Override
  public EmvCardInfo getCardInfo(Set<Integer> tags) {
    return emvModule.queryCardInfo(tags);
  }


  @Override
  public void sendPinInputResult(int actionCode, byte[] transPinblock) {

    throw new UnsupportedOperationException("not support this application yet!");
  }


  @Override
  public EmvTransInfo getTransferInfo(Set<Integer> tagSet) {
    return emvModule.queryTransInfo(tagSet);
  }

  @Override
  public void startEmv(int cardType, int transType, BigDecimal amount, BigDecimal cashbackAmount, boolean qPboc) {
    runTransaction(cardType, transType, amount, cashbackAmount, qPboc);
  }

  @Override
  public void startEmv(int cardType, int transType, BigDecimal amount, boolean qPboc) {
    runTransaction(cardType, transType, amount, null, qPboc);
  }


  @Override
  public void startEmv(BigDecimal amt, BigDecimal cashbackAmt, boolean qPboc) {

    // An amount of zero or less starts with card type 49 and trans type 13, otherwise 0 and 1. A
    // null amt throws NullPointerException here.
    if(amt.compareTo(new BigDecimal("0.00"))<=0){
      runTransaction(49, 13, amt, cashbackAmt, qPboc);
    }else {
      runTransaction(0, 1, amt, cashbackAmt, qPboc);
    }
  }

  /**
   * 处理二次授权
   */
  private void processSecondIssuance() {
    // Stays valid only right after proceedToOnline. It consumes the request stored by
    // secondIssuance(), and a missing one throws EmvTransferException to the caller.
    synchronized(currentStep) {
      if (currentStep != EmvStep.REQUEST_ONLINE) {
        throw new EmvTransferException("not accepted step:" + currentStep);
      } else {
        currentStep = EmvStep.SECOND_ISSUANCE;
      }
    }
    if (pendingSecondIssuance != null) {
      try {
        transInfo = emvModule.secondIssuance(pendingSecondIssuance, transInfo);
        Integer processingCode = transInfo.getExecuteRslt();
        if (processingCode == null) {
          throw new ProcessEmvStepException(-1, "processing meet unknown rslt: processCode == null");
        }
        // Declined finishes with success true, online or unknown finishes with false, and any
        // other code, including approved, is reported as an error.
        switch (processingCode) {
          case RESULT_DECLINED:
            finishTransaction(true);
            break;
          case RESULT_ONLINE:
            finishTransaction(false);
            break;
          case RESULT_UNKNOWN:
            finishTransaction(false);
            break;
          default:
            throw new ProcessEmvStepException(processingCode, "unknown processingCode:" + processingCode
                + ",currentStep:" + currentStep);
        }
      } catch (Exception e) {
        handleError(e);
      }
      return;
    }
    throw new EmvTransferException("second issuance request should not be null!");
  }


  /**
   * 降级流程
   */
  private void endTransaction() {
    try {
      finishKernel(false);
    } catch (Exception e) {
      handleError(e);
    } finally {
      notifyFallback(transInfo);
    }
  }


  @Override
  public void transferConfirm(boolean isConfirm) {
    throw new UnsupportedOperationException("not support this application yet!");
  }


  @Override
  public EmvTransInfo secondIssuance(SecondIssuanceRequest secondIssuanceRequest) {
    // Stores the request for processSecondIssuance, then calls the kernel directly without
    // checking currentStep.
    pendingSecondIssuance = secondIssuanceRequest;
    try {
      transInfo = emvModule.secondIssuance(secondIssuanceRequest, transInfo);
      Integer processingCode = transInfo.getExecuteRslt();
      if (processingCode ==null) {
        throw new ProcessEmvStepException(-1, "processing meet unknown rslt: processCode == null");
      }
      switch (processingCode) {
        case RESULT_DECLINED:
          finishTransaction(true);
          break;
        case RESULT_ONLINE:
          finishTransaction(false);
          break;
        case RESULT_UNKNOWN:
          finishTransaction(false);
          break;
        default:
          throw new ProcessEmvStepException(processingCode, "unknown processingCode:" + processingCode
              + ",currentStep:" + currentStep);
      }
    } catch (Exception e) {
      handleError(e);
    }

    // Returns the latest transInfo. If the kernel call threw, this is still the value from before
    // the call.
    return transInfo;
  }

  private com.newland.me.me11.external.ME11ExternalModule getCardReadModule(){
    // Looks up the card-read module by name and casts it. prepareTransaction relies on its
    // supported-module list.
    return (com.newland.me.me11.external.ME11ExternalModule) device.getExModule("ME11_EXTERNAL");
  }




  /**
   * 执行交易
   * @param cardUIType 交易参数
   * @param transType 交易参数
   * @param amount 金额
   * @param cashbackAmount 返现金额
   * @param isMsdUse 是否qPBOC
   */
  protected void runTransaction(int cardUIType, int transType, BigDecimal amount, BigDecimal cashbackAmount,
                                boolean isMsdUse){
    // Exceptions from preparation reach the caller directly, while those from advanceStep go to
    // the listener.
    prepareTransaction(cardUIType, transType, amount, cashbackAmount, isMsdUse);
    advanceStep();
  }

  /**
   * 抽象流程处理器
   */
  private abstract class BaseStep implements StepHandler {
    /**
     * 是否需要异步调用流程回调
     * @param code 流程号
     * @return
     */
    protected boolean isAsyncCallback(int code) {
      // Returning false makes handleResult call advanceStep directly on approval instead of
      // scheduling invokeCallback on the pool.
      return false;
    }

    /**
     * 是否需要降级
     * @param code 流程号
     * @return
     */
    private boolean isRetryCode(int code) {
      // Code 254 ends the kernel with failure and then notifies the listener of fallback.
      return code == CODE_RESTART;
    }

    /**
     * 调用流程回调
     * @param code 流程号
     */
    protected abstract void invokeCallback(int code);

    @Override
    public void handleResult() {
      // A missing transInfo or result is reported through handleError rather than thrown.
      if (transInfo == null || transInfo.getExecuteRslt() == null) {
        handleError(new ProcessEmvStepException(-1, "processing meet unknown rslt:" + (transInfo == null ? "transInfo == null"
            : "processCode == null")));
      } else {
        final Integer rslt = transInfo.getExecuteRslt();
        // A fallback result sets the flag and advances, which leads to proceedToOnline while
        // currentStep is still ONLINE_DECISION.
        if (currentStep == EmvStep.ONLINE_DECISION && rslt == RESULT_FALLBACK) {
          fallbackRequested = true;
          advanceStep();
        } else {
          // Result 2 or abort code 255 ends the transaction with success false at any step.
          if (rslt == RESULT_ONLINE || rslt == CODE_ABORT) {
            finishTransaction(false);
          } else {
            if (currentStep == EmvStep.ONLINE_DECISION && rslt == RESULT_DECLINED) {
              finishTransaction(true);
            } else {
              if (rslt == RESULT_APPROVED) {
                if (isAsyncCallback(rslt)) {
                  // 需要在异步里面处理
                  executor.execute(new Runnable() {
                    @Override
                    public void run() {
                      try {
                        invokeCallback(rslt);
                      } catch (Exception e) {
                        handleError(e);
                      }
                    }
                  });
                } else {
                  advanceStep();
                }
              } else {
                // Any code left unhandled here is thrown back to advanceStep, which reports it
                // through handleError.
                if (isRetryCode(rslt)) {
                  endTransaction();
                } else {
                  throw new ProcessEmvStepException(rslt, "unknown processingCode:" + rslt + ",currentStep:" + currentStep);
                }
              }
            }
          }
        }
      }
    }
  }

  private interface StepHandler {
    void handleResult();
  }

  /**
   * Registered for ONLINE_DECISION. Its synchronous flag means invokeCallback is not scheduled by
   * handleResult.
   */
  private class IdleStep extends BaseStep {
    @Override
    protected boolean isAsyncCallback(int code) {
      return false;
    }

    @Override
    protected void invokeCallback(int code) {
      throw new UnsupportedOperationException("never be executed!");
    }
  }

  /**
   * PIN输入流程
   */
  private class PinEntryStep extends BaseStep {
    @Override
    protected boolean isAsyncCallback(int code) {
      return false;
    }

    @Override
    protected void invokeCallback(int code) {
      try {
        // Registered for EmvStep.PROCESS. It asks the listener for PIN entry, passing the current
        // transInfo.
        listener.onRequestPinEntry(EmvFlowController.this, transInfo);
      } catch (Exception ex) {
        handleError(ex);
      }
    }
  }

  /**
   * 交易确认流程
   */
  private class TransferConfirmStep extends BaseStep {

    @Override
    protected boolean isAsyncCallback(int code) {
      return false;
    }

    @Override
    protected void invokeCallback(int code) {
      try {
        // Registered for EmvStep.CONFIRM. It asks the listener to confirm the transfer.
        listener.onRequestTransferConfirm(EmvFlowController.this, transInfo);
      } catch (Exception ex) {
        handleError(ex);
      }
    }
  }

  /**
   *选择应用流程
   */
  private class SelectApplicationStep extends BaseStep {

    @Override
    protected boolean isAsyncCallback(int code) {
      return false;
    }

    @Override
    protected void invokeCallback(int code) {
      try {
        // Registered for EmvStep.START. It asks the listener to choose an application.
        listener.onRequestSelectApplication(EmvFlowController.this, transInfo);
      } catch (Exception ex) {
        handleError(ex);
      }
    }
  }

}
