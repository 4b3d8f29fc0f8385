/*
 * Handles keyboard input for the device. read blocks until one key comes back. readAmt,
 * readNumber, readPwd and readString each send a CmdInputData with input type 1, 2, 4 or 3 and
 * return at once. A converter then turns the device response into a KeyBoardReadingEvent for the
 * listener. The most recently started input command is kept so cancelLastReading can cancel it.
 */
package com.newland.me.module.keyboard;

import com.newland.me.cmd.keyboard.CmdInputData;
import com.newland.me.cmd.keyboard.CmdReadKey;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.keyboard.KeyBoard;
import com.newland.mtype.module.common.keyboard.KeyBoardReadingEvent;
import com.newland.mtype.module.common.lcd.DispType;
import com.newland.mtypex.AbstractModule;
import com.newland.mtypex.CommandCallback;
import com.newland.mtypex.DeviceConnection;
import com.newland.mtypex.command.CommandResponse;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

public class KeyBoardModule extends AbstractModule implements KeyBoard {
    /**
     * Device result code that means the user cancelled; it yields an empty event, the same as a
     * null checked response.
     */
    private static final int RESULT_CANCEL = 6;

    private DeviceLogger logger = DeviceLoggerFactory.getLogger(KeyBoardModule.class);

    /**
     * Set only after executeAsync returns and cleared by cancelLastReading; access is
     * unsynchronised.
     */
    private CmdInputData currentReading;

    public KeyBoardModule(DeviceConnection os) {
        super(os);
    }

    @Override
    public void cancelLastReading() {
        // The field is cleared before cancel is called, so a second call finds nothing to cancel.
        if (currentReading != null) {
            CmdInputData tmp = currentReading;
            currentReading = null;
            tmp.cancel();
        }
    }

    /**
     * Builds number events. A null checked response or the cancel code gives an empty event. Any
     * exception, including a failed cast, becomes an event carrying the exception, so errors reach
     * the listener instead of being thrown.
     */
    private class NumberCallback implements CommandCallback.EventConverter {
        @Override
        public DeviceEvent convert(final CommandResponse response) {
            return createEvent(response);
        }

        public KeyBoardReadingEvent<BigDecimal> createEvent(CommandResponse received) {
            KeyBoardReadingEvent<BigDecimal> rslt;
            try {
                CommandResponse response = checkResponse(received);
                if (response == null) {
                    rslt = new KeyBoardReadingEvent<BigDecimal>();
                } else {
                    CmdInputData.InputResponse tmp = (CmdInputData.InputResponse) response;
                    int res = tmp.getResultCode();
                    if (res == RESULT_CANCEL) {
                        rslt = new KeyBoardReadingEvent<BigDecimal>();
                    } else {
                        rslt = new KeyBoardReadingEvent<BigDecimal>(tmp.getNumber());
                    }
                }
            } catch (Exception e) {
                rslt = new KeyBoardReadingEvent<BigDecimal>(e);
            }
            return rslt;
        }

    }

    /**
     * Same rules as NumberCallback, but the value comes from getAmount.
     */
    private class AmountCallback implements CommandCallback.EventConverter {
        @Override
        public DeviceEvent convert(final CommandResponse response) {
            return createEvent(response);
        }

        public KeyBoardReadingEvent<BigDecimal> createEvent(final CommandResponse received) {
            KeyBoardReadingEvent<BigDecimal> rslt;
            try {
                CommandResponse response = checkResponse(received);
                if (response == null) {
                    rslt = new KeyBoardReadingEvent<BigDecimal>();
                } else {
                    CmdInputData.InputResponse tmp = (CmdInputData.InputResponse) response;
                    int res = tmp.getResultCode();
                    if (res == RESULT_CANCEL) {
                        rslt = new KeyBoardReadingEvent<BigDecimal>();
                    } else {
                        rslt = new KeyBoardReadingEvent<BigDecimal>(tmp.getAmount());
                    }
                }
            } catch (Exception e) {
                rslt = new KeyBoardReadingEvent<BigDecimal>(e);
            }
            return rslt;
        }
    }

    /**
     * Shared by readPwd and readString, and takes the value from getInputString.
     */
    private class StringCallback implements CommandCallback.EventConverter {
        @Override
        public DeviceEvent convert(final CommandResponse response) {
            return createEvent(response);
        }

        public KeyBoardReadingEvent<String> createEvent(final CommandResponse received) {
            KeyBoardReadingEvent<String> rslt;
            try {
                CommandResponse response = checkResponse(received);
                if (response == null) {
                    rslt = new KeyBoardReadingEvent<String>();
                } else {
                    CmdInputData.InputResponse tmp = (CmdInputData.InputResponse) response;
                    int res = tmp.getResultCode();
                    if (res == RESULT_CANCEL) {
                        rslt = new KeyBoardReadingEvent<String>();
                    } else {
                        rslt = new KeyBoardReadingEvent<String>(tmp.getInputString());
                    }
                }
            } catch (Exception e) {
                rslt = new KeyBoardReadingEvent<String>(e);
            }
            return rslt;
        }
    }

    @Override
    public String getExModuleType() {
        return null;
    }

    @Override
    public InputStream getInputStream(long timeoutLeft) {
        throw new UnsupportedOperationException("me series not support this method yet!");
    }

    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_KEYBOARD;
    }

    @Override
    public boolean isStandardModule() {
        return true;
    }

    @Override
    public byte read() {
        throw new UnsupportedOperationException("me series not supported this method yet!");
    }

    /**
     * The timeout goes to the device in milliseconds while the host waits one second longer. For
     * example 30 s sends 30000 ms and waits 31000 ms. The response must be a KeyResponse.
     */
    @Override
    public byte read(int timeout, TimeUnit unit) {
        long totalTimeout = unit.toMillis(timeout);
        CommandResponse recv = executeWithTimeout(
                new CmdReadKey((int) totalTimeout),
                totalTimeout + 1000, TimeUnit.MILLISECONDS);
        return ((CmdReadKey.KeyResponse) recv).getKey();
    }

    @Override
    public void readAmt(DispType dispType, String firstDispString, String secondDispString,
                        int maxintegerlen, int maxdecimallen, long timeout, TimeUnit unit,
                        DeviceEventListener<KeyBoardReadingEvent<BigDecimal>> listener) {
        // The timeout is truncated to whole seconds. For example 1500 ms becomes 1 s, the device
        // gets 1000 ms and the host waits 4 s because of the extra three seconds.
        int timeoutInSecond = (int) unit.toSeconds(timeout);
        // 读取类型 1：金额
        final CmdInputData cmdInputData =
                new CmdInputData(
                        (int) TimeUnit.SECONDS.toMillis(timeoutInSecond),
                        1,
                        maxintegerlen, maxdecimallen, dispType, firstDispString, secondDispString);
        executeAsync(cmdInputData,
                timeoutInSecond + 3, TimeUnit.SECONDS,
                listener,
                new AmountCallback());

        // Assigned after executeAsync returns, so a cancel issued before this line does not see
        // the new command.
        currentReading = cmdInputData;
    }

    @Override
    public void readNumber(DispType dispType, String firstDispString, String secondDispString,
                           int numberlen, int sublen, long timeout, TimeUnit unit,
                           DeviceEventListener<KeyBoardReadingEvent<BigDecimal>> listener) {
        // Type 2 takes numberlen and sublen in the slots readAmt uses for integer and decimal
        // lengths.
        int timeoutInSecond = (int) unit.toSeconds(timeout);
        // 读取类型 2：数字
        final CmdInputData cmdInputData =
                new CmdInputData(
                        (int) TimeUnit.SECONDS.toMillis(timeoutInSecond),
                        2,
                        numberlen, sublen, dispType, firstDispString, secondDispString);
        executeAsync(cmdInputData,
                timeoutInSecond + 3, TimeUnit.SECONDS,
                listener,
                new NumberCallback());
        currentReading = cmdInputData;
    }

    @Override
    public void readPwd(DispType dispType, String firstDispString, String secondDispString,
                        int minlen, int maxlen, long timeout, TimeUnit unit,
                        DeviceEventListener<KeyBoardReadingEvent<String>> listener) {
        // Type 4 passes minlen and maxlen, and the result comes back as a string event.
        int timeoutInSecond = (int) unit.toSeconds(timeout);
        // 读取类型 4：密码
        final CmdInputData cmdInputData =
                new CmdInputData(
                        (int) TimeUnit.SECONDS.toMillis(timeoutInSecond),
                        4,
                        minlen, maxlen, dispType, firstDispString, secondDispString);
        executeAsync(cmdInputData,
                timeoutInSecond + 3, TimeUnit.SECONDS,
                listener,
                new StringCallback());
        currentReading = cmdInputData;
    }

    @Override
    public void readString(DispType dispType, String firstDispString, String secondDispString,
                           int lenmin, int lenmax, long timeout, TimeUnit unit,
                           DeviceEventListener<KeyBoardReadingEvent<String>> listener) {
        // Type 3 uses the same timeout truncation and three-second host margin as the other reads.
        int timeoutInSecond = (int) unit.toSeconds(timeout);
        // 读取类型 3：明文字符串
        final CmdInputData cmdInputData =
                new CmdInputData(
                        (int) TimeUnit.SECONDS.toMillis(timeoutInSecond),
                        3,
                        lenmin, lenmax, dispType, firstDispString, secondDispString);
        logger.debug("CmdInputData cmdInputData = new CmdInputData");
        executeAsync(cmdInputData,
                timeoutInSecond + 3, TimeUnit.SECONDS,
                listener,
                new StringCallback());
        currentReading = cmdInputData;
    }

}
