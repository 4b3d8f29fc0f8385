/*
 * Drives an EMV transaction as a step machine. startEmv first builds an EmvStartRequest: media
 * type, mode, amounts as minor-unit strings, PIN-entry payload and context tags. It then runs
 * advanceStep on a new thread. Each advanceStep picks the next step and maps it to a kernel step
 * code. It then calls the subclass's startTrans and passes the result to a step handler, which
 * continues, asks the listener to confirm, requests online, finishes or falls back. currentStep is
 * guarded by stepLock and marks progress. Listener callbacks each run on their own new thread.
 * Subclasses supply createTransConfig, beforeStart, startTrans, processSecondIssuance and
 * finishKernel.
 */
package com.newland.me.module.emv;

import com.newland.me.cmd.emv.IntConverter;
import com.newland.me.cmd.pin.convert.PinManageTypeConverter;
import com.newland.me.module.cardreader.CardReaderModule;
import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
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
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractEmvTransaction implements EmvTransController {

    public static final int TRANS_MODE_INITIAL = 0;
    public static final int TRANS_MODE_ICC = 1;
    public static final int TRANS_MODE_NC = 2;
    public static final int TRANS_MODE_3 = 3;
    public static final int TRANS_MODE_4 = 4;

    public static final int RESULT_CODE_252 = 252;
    public static final int RESULT_CODE_254 = 254;
    public static final int RESULT_CODE_255 = 255;


    public static final int STEP_INDEX_0 = 0;
    public static final int STEP_INDEX_1 = 1;
    public static final int STEP_INDEX_2 = 2;
    public static final int STEP_INDEX_3 = 3;
    public static final int STEP_INDEX_4 = 4;
    public static final int STEP_INDEX_5 = 5;
    public static final int STEP_INDEX_6 = 6;
    public static final int STEP_INDEX_7 = 7;
    public static final int STEP_INDEX_8 = 8;

    private static DeviceLogger logger = DeviceLoggerFactory.getLogger(AbstractEmvTransaction.class);

    /**
     * 流程步骤到PBOC步骤代码的映射
     */
    private static Map<EmvStep, Integer> stepCodeMap =
            new HashMap<EmvStep, Integer>();

    static {
        // Only these five steps have kernel codes; advanceStep throws "unknown step translate" for
        // any other step it would run through startTrans.
        stepCodeMap.put(EmvStep.START, AbstractEmvTransaction.STEP_INDEX_0);
        stepCodeMap.put(EmvStep.CONFIRM, AbstractEmvTransaction.STEP_INDEX_1);
        stepCodeMap.put(EmvStep.PROCESS, AbstractEmvTransaction.STEP_INDEX_4);
        stepCodeMap.put(EmvStep.ONLINE_DECISION, AbstractEmvTransaction.STEP_INDEX_6);
        stepCodeMap.put(EmvStep.FINAL_CONFIRM, AbstractEmvTransaction.STEP_INDEX_8);
    }

    /**
     * Encoded once per class load from the tags EmvTransInfo relates to, and shared by every
     * instance as the default context tags.
     */
    private static byte[] transContextTags;

    static {

        transContextTags = CommonEmvModule
                .encodeTags(
                        EmvTransInfo.getRelativeTags(EmvTransInfo.class)
                );
        logger.debug("trans context:" + Dump.getHexDump(transContextTags));
    }

    /**
     * Replaced by the list given to the first constructor; currentStep.next(stepList) walks it to
     * find each following step.
     */
    private List<EmvStep> stepList = EmvStep.createDefault();
    /**
     * Reads outside stepLock rely on volatile; each transition is a check-and-set done inside
     * stepLock so concurrent callers cannot both claim a step.
     */
    private volatile EmvStep currentStep = EmvStep.INITIAL;
    private final Object stepLock = new Object();
    /**
     * Set when ONLINE_DECISION returns code 3, which makes advanceStep go to REQUEST_ONLINE
     * instead of FINISHED.
     */
    private boolean transferPending = false;
    private OnlinePinConfig onlinePinConfig;
    private PBOCEncryConfig pbocEncryConfig;

    private EmvTransInfo transInfo;
    private EmvStartRequest pbocInput;
    private SecondIssuanceRequest secondIssuanceRequest;
    private EmvControllerListener listener;
    private Device device;
    private CardReaderModule cardReaderModule;

    /**
     * Steps absent from this map are processed by a fresh DefaultStepHandler.
     */
    private final Map<EmvStep, StepHandler> stepHandlers =
            new HashMap<EmvStep, StepHandler>();

    /**
     * The device must supply a COMMON_CARDREADER module; supportsModule and media type selection
     * depend on it.
     */
    protected AbstractEmvTransaction(Device device,
                                     EmvControllerListener listener, List<EmvStep> stepList) {
        this.listener = listener;
        this.device = device;
        this.cardReaderModule = (CardReaderModule) device
                .getStandardModule(ModuleType.COMMON_CARDREADER);
        this.stepList = stepList;
        registerStepHandlers();
    }

    /**
     * 默认构造函数
     */
    protected AbstractEmvTransaction(Device device,
                                     EmvControllerListener listener) {
        this.listener = listener;
        this.device = device;
        this.cardReaderModule = (CardReaderModule) device
                .getStandardModule(ModuleType.COMMON_CARDREADER);
        registerStepHandlers();
    }

    /**
     * Runs on the caller's thread. From REQUEST_ONLINE, advanceStep goes to SECOND_ISSUANCE and
     * the stored request is used there. The returned transInfo is whatever the last kernel call
     * left, including after an error.
     */
    @Override
    public EmvTransInfo secondIssuance(SecondIssuanceRequest request) {
        this.secondIssuanceRequest = request;
        advanceStep();
        return transInfo;
    }

    @Override
    public void selectApplication(byte[] tlv) {

    }

    @Override
    public void sendPinInputResult(int pinResult, byte[] pinBlock) {

    }

    @Override
    public void startEmv(int transMode, int flagType, BigDecimal amt,
                         BigDecimal OtherAmt, boolean isFirstAfterReset) {
        startTransaction(transMode, flagType, amt, OtherAmt, isFirstAfterReset);
    }

    @Override
    public void startEmv(int transMode, int flagType, BigDecimal amt, boolean isFirstAfterReset) {
        startTransaction(transMode, flagType, amt, null, isFirstAfterReset);
    }

    /**
     * 启动交易流程
     */
    @Override
    public void startEmv(BigDecimal amt, BigDecimal otherAmt, boolean isFirstAfterReset) {
        boolean noOtherAmt = (otherAmt == null ||
                otherAmt.compareTo(new BigDecimal("0.00")) <= 0);
        if (noOtherAmt) {
            startTransaction(TRANS_MODE_INITIAL, 1, amt, null, isFirstAfterReset);
        } else {
            startTransaction(TRANS_MODE_4, 1, amt, otherAmt, isFirstAfterReset);
        }
    }


    /**
     * Rounds to cents and returns the whole minor units. For example 12.345 becomes 12.35
     * (HALF_UP), then 1235.00, then "1235". Values above twelve digits (999999999999) are
     * rejected.
     */
    private String formatAmount(BigDecimal amount) {
        amount = amount.setScale(2, RoundingMode.HALF_UP);
        amount = amount.multiply(new BigDecimal("100"));
        BigInteger integer = amount.toBigInteger();
        long amt = integer.longValue();
        if (amt > 999999999999L) {
            throw new IllegalArgumentException("amt out of range:" + amt);
        }
        return Long.toString(amt);
    }

    /**
     * Answer to onRequestTransferConfirm. true continues the flow on the caller's thread; false
     * ends it as offline through finishTransaction(false).
     */
    @Override
    public void transferConfirm(boolean confirm) {
        if (confirm) {
            advanceStep();
        } else {
            finishTransaction(false);
        }
    }

    public List<EmvStep> getStepList() {
        return stepList;
    }

    public EmvStep getCurrentStep() {
        return currentStep;
    }

    public boolean isTransferPending() {
        return transferPending;
    }

    public EmvTransInfo getTransInfo() {
        return transInfo;
    }

    public EmvStartRequest getPbocInput() {
        return pbocInput;
    }

    public SecondIssuanceRequest getSecondIssuanceRequest() {
        return secondIssuanceRequest;
    }

    public EmvControllerListener getListener() {
        return listener;
    }

    public Device getDevice() {
        return device;
    }

    /**
     * Fills a new request each start. Media type is 0 when an IC reader is present, otherwise 1
     * with a contactless reader, otherwise the subclass's getMediaType. Amounts are set only when
     * non-null.
     */
    private void prepareTransaction(int transMode, int flagType,
                                    BigDecimal amt, BigDecimal otherAt,
                                    boolean isFirstAfterReset) {
        this.pbocInput = new EmvStartRequest();
        if (supportsModule(ModuleType.COMMON_ICCARD)) {
            pbocInput.setMediaType(0);
        } else if (supportsModule(ModuleType.COMMON_NCCARD)) {
            pbocInput.setMediaType(1);
        } else {
            pbocInput.setMediaType(getMediaType());
        }
        pbocInput.setTransMode(transMode);
        pbocInput.setFlagType(flagType);

        if (amt != null) {
            pbocInput.setAmount(formatAmount(amt));
        }
        if (otherAt != null) {
            pbocInput.setOtherAmount(formatAmount(otherAt));
        }

        pbocInput.setFirstAfterReset(isFirstAfterReset);

        // The PIN payload is built only when the config object returns a non-null OnlinePinConfig;
        // otherwise the request carries no PIN config.
        BaseEmvModule transConfig = createTransConfig();

        this.onlinePinConfig = transConfig.getOnlinePinConfig();
        if (onlinePinConfig != null) {
            byte[] pinConfigPayload = buildPinConfigPayload(this.onlinePinConfig);
            pbocInput.setPinConfig(pinConfigPayload);
        }

        // With an encryption config, its plain-tag hex string packed as BCD replaces the shared
        // default tag list.
        if (pbocEncryConfig == null) {
            pbocInput.setContextTags(transContextTags);
        } else {
            pbocInput.setContextTags(
                    ISOUtils
                            .str2bcd(pbocEncryConfig.getPlainTag(), true));
        }
    }

    /**
     * beforeStart and prepareTransaction run on the caller's thread, so their exceptions reach the
     * caller. The first kernel step runs on a new thread, so startEmv returns before any step
     * completes.
     */
    protected void startTransaction(int transMode, int flagType,
                                    BigDecimal amt, BigDecimal otherAt,
                                    boolean isFirstAfterReset) {

        beforeStart();
        prepareTransaction(transMode, flagType, amt, otherAt, isFirstAfterReset);

        new Thread(new Runnable() {
            @Override
            public void run() {
                advanceStep();
            }
        }).start();
    }

    protected abstract BaseEmvModule createTransConfig();

    public OnlinePinConfig getOnlinePinConfig() {
        return onlinePinConfig;
    }

    /**
     * A failure inside the listener's onRequestOnline ends the transaction through handleError.
     */
    private void notifyRequestOnline(final EmvTransInfo transInfo) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onRequestOnline(AbstractEmvTransaction.this, transInfo);
                } catch (Exception e) {
                    handleError(e);
                }
            }
        });
    }

    /**
     * Listener failures here are only logged, because routing them back through handleError would
     * report errors in a loop.
     */
    private void notifyError(final Exception exception) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    logger.info("publish emv error!", exception);
                    listener.onError(AbstractEmvTransaction.this, exception);
                } catch (Exception e) {
                    logger.error("do listener onEmvError meeting error!", e);
                }
            }
        });
    }

    protected abstract void finishKernel(EmvStartRequest emvStartRequest, boolean online);

    /**
     * The check-and-set under stepLock makes this idempotent: only the first caller moves to
     * FINISHED and calls finishKernel. finishKernel itself runs outside the lock.
     */
    private void markFinished(boolean online) {
        synchronized (stepLock) {
            if (currentStep == EmvStep.FINISHED) {
                return;
            }
            currentStep = EmvStep.FINISHED;
        }
        finishKernel(pbocInput, online);
    }

    /**
     * The finally block dispatches onError even when finishKernel throws.
     */
    protected void handleError(Exception exception) {
        try {
            markFinished(false);
        } catch (Exception e1) {
            logger.error("invoke emv finish command failed!", e1);
        } finally {
            notifyError(exception);
        }
    }

    /**
     * If finishing fails, onError is reported via handleError and onFallback is still dispatched
     * afterwards.
     */
    protected void abortToFallback() {
        try {
            markFinished(false);
        } catch (Exception e) {
            handleError(e);
        } finally {
            notifyFallback(transInfo);
        }
    }

    /**
     * Returns false when the reader reports no module array; matching compares enum identity.
     */
    protected boolean supportsModule(ModuleType moduleType) {
        ModuleType[] moduleTypes = cardReaderModule.getReaderModules();
        if (moduleTypes != null) {
            for (ModuleType t : moduleTypes) {
                if (moduleType == t) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each call starts an unpooled thread, so separate listener callbacks have no guaranteed order
     * relative to each other.
     */
    private void runAsync(Runnable runnable) {
        new Thread(runnable).start();
    }

    /**
     * markFinished is idempotent, but onEmvFinished is dispatched on every call. Calling cancel
     * twice notifies twice, and a failed finish reports both onError and onEmvFinished.
     */
    protected void finishTransaction(boolean online) {
        try {
            markFinished(online);
        } catch (Exception e) {
            handleError(e);
        } finally {
            notifyEmvFinished(online, transInfo);
        }
    }

    private void notifyEmvFinished(final boolean online, final EmvTransInfo transInfo) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onEmvFinished(online, transInfo);
                } catch (Exception e) {
                    handleError(e);
                }
            }
        });
    }

    private void notifyFallback(final EmvTransInfo transInfo) {
        runAsync(new Runnable() {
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
     * Both confirmation steps share the same handler type so a successful result pauses for the
     * listener.
     */
    private void registerStepHandlers() {
        stepHandlers.put(EmvStep.CONFIRM, new TransferConfirmHandler());
        stepHandlers.put(EmvStep.FINAL_CONFIRM, new TransferConfirmHandler());
    }


    /**
     * @return 介质类型
     */
    protected int getMediaType() {
        throw new EmvTransferException(
                "should not start an emv transfer without mediatype!");
    }

    /**
     * @return 执行当前PBOC步骤后的交易信息
     */
    public abstract EmvTransInfo startTrans(EmvStartRequest emvStartRequest,
                                            EmvTransInfo emvTransInfo);

    /**
     * 二次发行
     */
    protected abstract EmvTransInfo processSecondIssuance(
            EmvStartRequest emvStartRequest,
            SecondIssuanceRequest secondIssuanceRequest,
            EmvTransInfo emvTransInfo);


    /**
     * Only valid from ONLINE_DECISION. It moves to REQUEST_ONLINE and then notifies the listener
     * asynchronously. The flow stays there until secondIssuance advances it.
     */
    private void requestOnline(EmvTransInfo emvTransInfo) throws Exception {
        synchronized (stepLock) {
            if (currentStep != EmvStep.ONLINE_DECISION) {
                throw new EmvTransferException("not accepted step:"
                        + currentStep);
            }
            currentStep = EmvStep.REQUEST_ONLINE;
        }
        notifyRequestOnline(emvTransInfo);
    }

    /**
     * For CONFIRM and FINAL_CONFIRM, result 0 stops the worker thread and asks the listener, who
     * resumes the flow through transferConfirm.
     */
    private class TransferConfirmHandler extends DefaultStepHandler implements StepHandler {
        @Override
        protected boolean requiresConfirm(int rslt) {
            return true;
        }

        @Override
        protected void onConfirmNeeded(int processCode) {
            try {
                listener.onRequestTransferConfirm(
                        AbstractEmvTransaction.this, transInfo);
            } catch (Exception e) {
                handleError(e);
            }
        }
    }

    /**
     * Maps the kernel's execute result to the next action. At ONLINE_DECISION, 3 requests online
     * and 1 finishes online. 2, 255 and 252 finish offline at any step. 0 continues or asks for
     * confirmation. 254 falls back, and anything else throws.
     */
    private class DefaultStepHandler implements StepHandler {

        protected boolean requiresConfirm(int rslt) {
            return false;
        }

        protected void onConfirmNeeded(int processCode) {

        }


        private boolean isAbortCode(int processCode) {
            return processCode == RESULT_CODE_254;

        }

        @Override
        public void process() {
            // A missing result ends the transaction through handleError instead of throwing.
            if (transInfo == null || transInfo.getExecuteRslt() == null) {
                handleError(new ProcessEmvStepException(-1,
                        "processing meet unknown rslt:" + (transInfo == null ? "transInfo == null" : "processCode == null")));
                return;
            }
            final Integer processCode = transInfo.getExecuteRslt();
            // Codes 1 and 3 are valid only at ONLINE_DECISION; elsewhere they reach the final else
            // and throw.
            if (currentStep == EmvStep.ONLINE_DECISION
                    && processCode == 3) {

                transferPending = true;
                advanceStep();
                return;
            } else if (processCode == 2 || processCode == RESULT_CODE_255
                    || processCode == RESULT_CODE_252) {

                finishTransaction(false);
                return;
            } else if (currentStep == EmvStep.ONLINE_DECISION
                    && processCode == 1) {

                finishTransaction(true);
                return;
            } else if (processCode == 0) {
                // The confirmation request runs on its own thread and this handler returns, so the
                // original worker thread ends here.
                if (requiresConfirm(processCode)) {

                    runAsync(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                onConfirmNeeded(processCode);
                            } catch (Exception e) {
                                handleError(e);
                            }
                        }
                    });
                    return;
                } else {

                    // Nested call: each successful step runs the next one deeper on the same
                    // stack.
                    advanceStep();
                }
            } else if (isAbortCode(processCode)) {
                abortToFallback();
                return;
            } else {
                // Caught by advanceStep's catch, which ends the transaction and reports the error.
                throw new ProcessEmvStepException(
                        processCode, "unknown processingCode:"
                        + processCode + ",currentStep:" + currentStep);
            }
        }
    }


    /**
     * The state and null-request checks throw before the try block, so the calling advanceStep
     * handles them. Result 1 finishes online. Results 2, 4 and 255 finish offline. Any other code
     * or a null result goes to handleError.
     */
    private void processSecondIssuance() {
        if (currentStep == null) {
            throw new EmvTransferException("not accepted step:" + null);
        }
        synchronized (stepLock) {
            if (currentStep != EmvStep.REQUEST_ONLINE) {
                throw new EmvTransferException("not accepted step:"
                        + currentStep);
            }
            currentStep = EmvStep.SECOND_ISSUANCE;
        }
        if (secondIssuanceRequest == null) {
            throw new EmvTransferException(
                    "second issuance request should not be null!");
        }
        try {
            transInfo = processSecondIssuance(pbocInput,
                    secondIssuanceRequest, transInfo);
            final Integer processCode = transInfo.getExecuteRslt();
            if (processCode == null) {
                throw new ProcessEmvStepException(-1,
                        "processing meet unknown rslt: processCode == null");
            }
            switch (processCode) {
                case 1:
                    finishTransaction(true);
                    break;
                case 2:
                    finishTransaction(false);
                    break;
                case 4:
                case RESULT_CODE_255:
                    finishTransaction(false);
                    break;
                default:
                    throw new ProcessEmvStepException(
                            processCode, "unknown processingCode:"
                            + processCode + ",currentStep:" + currentStep);
            }
        } catch (Exception e1) {
            handleError(e1);
        }
    }

    /**
     * From ONLINE_DECISION the next step is REQUEST_ONLINE if pending, else FINISHED. From
     * REQUEST_ONLINE it is SECOND_ISSUANCE, and otherwise it is the following entry in stepList. A
     * null next step, meaning the end of the list, finishes with online=true.
     */
    protected void advanceStep() {
        try {
            if (currentStep == null) {
                throw new EmvTransferException(
                        "current step should not be null!");
            }
            EmvStep nextStep = null;
            synchronized (stepLock) {
                if (currentStep == EmvStep.ONLINE_DECISION) {
                    if (transferPending) {
                        nextStep = EmvStep.REQUEST_ONLINE;
                    } else {
                        nextStep = EmvStep.FINISHED;
                    }
                } else if (currentStep == EmvStep.REQUEST_ONLINE) {
                    nextStep = EmvStep.SECOND_ISSUANCE;
                } else {
                    nextStep = currentStep.next(stepList);
                }
            }
            if (nextStep == null) {
                finishTransaction(true);
            } else if (nextStep == EmvStep.REQUEST_ONLINE) {
                requestOnline(transInfo);
            } else if (nextStep == EmvStep.SECOND_ISSUANCE) {
                processSecondIssuance();
            } else if (nextStep == EmvStep.FINISHED) {
                finishTransaction(true);
            } else {
                // Re-checked because cancelEmv on another thread may have finished the transaction
                // after the next step was chosen. This keeps the kernel from running after
                // finishKernel.
                synchronized (stepLock) {
                    if (currentStep == EmvStep.FINISHED) {
                        return;
                    }
                    currentStep = nextStep;
                }
                // For example PROCESS maps to code 4, which is written into the request before
                // startTrans.
                Integer code = stepCodeMap.get(currentStep);
                if (code == null) {
                    throw new EmvTransferException(
                            "unknown step translate to pboc step:" + nextStep);
                }
                pbocInput.setStep(code);
                // Created on the first kernel step and passed back into every later startTrans
                // call.
                if (transInfo == null) {
                    transInfo = new EmvTransInfo();
                }
                transInfo = startTrans(pbocInput, transInfo);
                StepHandler handler = stepHandlers.get(currentStep);
                if (handler == null) {
                    handler = new DefaultStepHandler();
                }
                handler.process();
            }
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Serialises the PIN-entry config in this order. First come the key index, the encoded PIN
     * manage type, one zero byte, a fixed 20-byte filler and the BCD key length with the key
     * bytes. Then come max length, a 10-byte padding, the enter flag, the timeout, and the BCD
     * length plus the GBK bytes of the display text. Every failure is rethrown as
     * EmvTransferException.
     */
    private byte[] buildPinConfigPayload(OnlinePinConfig config) {
        try {
            byte[] payLoadBytes = null;
            if (config != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                WorkingKey workingKey = config.getWorkingKey();
                if (workingKey == null) {
                    throw new IllegalArgumentException("wk should not be null!");
                }
                int useWkIndex = 0;
                byte[] workingKeyBytes = null;
                // Both branches send the key index, but only an outside working key adds its key
                // bytes; otherwise the length field is zero.
                if (workingKey.isUsingOutWK()) {
                    useWkIndex = workingKey.getIndex();
                    workingKeyBytes = workingKey.getWk();
                } else {
                    useWkIndex = workingKey.getIndex();
                    workingKeyBytes = new byte[0];
                }
                PinManageType pinManageType = config.getPinManageType();

                int pinMaxLen = config.getInputMaxLen();

                byte[] pinBlockPadding = config.getPinPadding();

                boolean enterEnabled = config.isEnterEnabled();
                int timeout = config.getTimeout();
                String cardNoDisplay = config.getDisplayContent();


                IntConverter configConvertor = new IntConverter();

                bos.write(configConvertor.encodeInt(useWkIndex));

                bos.write(new PinManageTypeConverter()
                        .encode(pinManageType));

                bos.write(0);
                byte[] preUniquePin = new byte[20];
                Arrays.fill(preUniquePin, (byte) 0x46);
                bos.write(preUniquePin);
                bos.write(ISOUtils.intToBCD(workingKeyBytes.length, 4, true));

                bos.write(workingKeyBytes);
                bos.write(configConvertor.encodeInt(pinMaxLen));

                // A missing padding defaults to ten zero bytes, and any other length is rejected.
                if (pinBlockPadding == null) {
                    pinBlockPadding = new byte[10];
                    Arrays.fill(pinBlockPadding, (byte) 0);
                }

                if (pinBlockPadding.length != 10) {
                    throw new EmvTransferException("pin padding length should be 10!");
                }
                bos.write(pinBlockPadding);
                if (enterEnabled) {
                    bos.write(configConvertor.encodeInt(1));
                } else {
                    bos.write(configConvertor.encodeInt(0));
                }
                bos.write(configConvertor.encodeInt(timeout));
                // A null display content fails here and is wrapped like the other errors.
                byte[] cardNodDisplayBytes = cardNoDisplay.getBytes("GBK");
                bos.write(ISOUtils.intToBCD(
                        cardNodDisplayBytes.length, 4, true));
                bos.write(cardNodDisplayBytes);
                payLoadBytes = bos.toByteArray();
                logger.debug("pin config payload:" + Dump.getHexDump(payLoadBytes));
            }
            return payLoadBytes;
        } catch (Exception e) {
            throw new EmvTransferException("failed to create pinconfg payload:" + e.getMessage(), e);
        }
    }

    @Override
    public void cancelEmv() {
        cancelEmv(false);
    }

    /**
     * Ends the transaction from any step without checking state. Repeated calls run finishKernel
     * once but notify onEmvFinished each time.
     */
    @Override
    public void cancelEmv(boolean online) {
        finishTransaction(online);
    }


    /**
     * Called on the caller's thread before the start request is built.
     */
    protected abstract void beforeStart();

    private interface StepHandler {
        void process();
    }
}
