/*
 * Runs the payment SDK's entry points as the app calls them, against StubServer with PaymentHost
 * and the card reader chosen through system properties. setUp enrols the activation id with its
 * key and sets the reader to a swiped card and a user who enters the PIN. Tests change these
 * properties before starting a job, and tearDown resets them. Each job reports by posting Messages
 * to Recorder, and await takes them in arrival order through a read cursor. So a test must await
 * its steps in the order the SDK sends them, and sales must follow activate.
 */
package com.pnsol.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.robolectric.RuntimeEnvironment;

import com.pnsol.sdk.auth.AccountValidator;
import com.pnsol.sdk.payment.PaymentInitialization;
import com.pnsol.sdk.vo.CustomerDetailsVO;
import com.pnsol.sdk.vo.HostResponse;
import com.pnsol.sdk.vo.TransactionVO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.PaymentHost;
import server.StubServer;
import unnamed.PaymentDevice;

/** The SDK's jobs as the app's screens call them, through the reader stand-in and the payment host stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaymentInitializationTest {

    private static final String ACTIVATION_ID = "TEST-ACTIVATION-1";
    private static final String KEY = "test-merchant-key-1";
    private static final String MAC = "00:11:22:33:44:55";
    private static final int READER = 3;
    private static final int BLUETOOTH = 1;

    private Context context;
    private Recorder handler;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Enrolling the id with KEY lets activation with KEY succeed, while any other key is
        // refused (see the wrong-key test).
        PaymentHost.enrol(ACTIVATION_ID, KEY);
        System.setProperty("newland.device", "standin");
        System.setProperty("newland.card", "swipe");
        System.setProperty("newland.user", "enter");
        context = RuntimeEnvironment.getApplication();
        handler = new Recorder();
    }

    @After
    public void tearDown() {
        // Resets the host delay so a later test is not held up, and puts the device property back
        // to "standin" after readerNotConnected changed it.
        PaymentHost.setAuthorisationDelay(0);
        System.setProperty("newland.device", "standin");
        System.clearProperty("newland.card");
        System.clearProperty("newland.user");
    }

    @Test
    public void swipeSaleIsApprovedAndTheReaderReportsItsSerial() {
        activate();
        TransactionVO sale = sale("Sale", "11", 1003);
        assertTrue(sale.isApproved());
        assertEquals("00", sale.getHostResponse().getResponseCode());
        assertEquals("11.00", sale.getHostResponse().getAmount());
        // seen searches every message recorded so far, including those await has already passed.
        assertTrue(handler.seen(1023));

        new PaymentInitialization(context).getDeviceeserialNumber(handler, READER, BLUETOOTH, MAC);
        // The reader's serial number comes back as the obj of message 2050.
        assertEquals("NL31000001", handler.await(2050).obj);
    }

    @Test
    public void chipSaleCancelledAtThePinPadReachesNoHost() {
        activate();
        System.setProperty("newland.card", "chip");
        System.setProperty("newland.user", "cancel");
        start("Sale", "60");
        // Whichever of -1, 1001 or 1003 comes first must carry the cancel text. No 1001 may appear
        // at any point, cancelled or not.
        assertEquals("Transaction cancelled by Merchant/Customer.", handler.await(-1, 1001, 1003).obj);
        assertFalse(handler.seen(1001));
    }

    @Test
    public void chipSaleWithPinThenDetailsAndVoid() {
        activate();
        System.setProperty("newland.card", "chip");
        TransactionVO sale = sale("Sale", "25.50", 1001);
        assertTrue(handler.seen(1021));
        assertTrue(sale.getHostRequest().isPinVerifiedFlag());

        PaymentInitialization sdk = new PaymentInitialization(context);
        sdk.initiateTransactionDetails(handler, sale, null);
        // The details reply must match the sale in amount, RRN and transaction id.
        HostResponse details = (HostResponse) handler.await(1018).obj;
        assertEquals("25.50", details.getAmount());
        assertEquals(sale.getHostResponse().getRRN(), details.getRRN());
        assertEquals(sale.getHostResponse().getTransactionId(), details.getTransactionId());

        sdk.initiateVoidTransaction(handler, details.getRRN(), "VOID-1");
        assertEquals("00", ((HostResponse) handler.await(1018).obj).getResponseCode());
        // A second void of the same RRN is refused with 1019, and its text must mention "voided".
        sdk.initiateVoidTransaction(handler, details.getRRN(), "VOID-2");
        assertTrue(((String) handler.await(1019).obj).contains("voided"));
    }

    @Test
    public void preAuthIsCompletedOnceForAtMostItsAmount() {
        activate();
        TransactionVO auth = sale("Pre Auth", "40", 1003);
        String rrn = auth.getHostResponse().getRRN();
        PaymentInitialization sdk = new PaymentInitialization(context);

        // 45 is more than the 40 that was pre-authorised, so it is refused. 35 completes with the
        // amount formatted as "35.00". A further completion for 35 is refused, so the pre-auth
        // completes only once.
        sdk.initiateSaleCompletionTransaction(handler, "45", rrn);
        handler.await(1019);
        sdk.initiateSaleCompletionTransaction(handler, "" + 35, rrn);
        assertEquals("35.00", ((HostResponse) handler.await(1018).obj).getAmount());
        sdk.initiateSaleCompletionTransaction(handler, "35", rrn);
        handler.await(1019);
    }

    @Test
    public void activationRefusesAWrongKeyAndTheHostThenRefusesSales() {
        // Activation with the wrong key ends in 1019. The sale that follows must fail with text
        // about activation, not reach approval.
        new AccountValidator(context).accountActivation(handler, "not-the-key", ACTIVATION_ID);
        handler.await(1019);
        start("Sale", "11");
        assertTrue(((String) handler.await(-1, 1001, 1003).obj).contains("activate"));
    }

    @Test
    public void readerNotConnected() {
        activate();
        // With the device property set away from "standin" and no reader connected, the sale must
        // end in 1008.
        System.setProperty("newland.device", "bluetooth");
        start("Sale", "11");
        handler.await(1008);
    }

    @Test
    public void saleOverTheLimitIsDeclined() {
        activate();
        TransactionVO declined = sale("Sale", "100000.01", 1032);
        assertFalse(declined.isApproved());
        assertEquals("Exceeds withdrawal amount limit", declined.getStatus());
        // A declined sale must not keep the card's track 2 or masked PAN in its host request.
        assertNull(declined.getHostRequest().getTrack2());
        assertNull(declined.getHostRequest().getMaskedPan());
    }

    @Test
    public void chipSaleWithCashBack() {
        activate();
        System.setProperty("newland.card", "chip");
        // without a cash-back amount the reader cannot start the sale: the app is told so
        start("Sale with cash back", "20");
        // Started through initiateTransaction without a cash-back amount, the job ends in -1.
        handler.await(-1);
        // Builds PaymentDevice directly with "5" as its final argument. The sale must then end in
        // 1001, and the message's obj is shown if it does not.
        new PaymentDevice(context, MAC, handler, "20", "Sale with cash back", "Sale with cash back", new CustomerDetailsVO(), "REF-2", "5");
        Message m = handler.await(1001, 1003, 1032, 1034, -1, 1008);
        assertEquals(String.valueOf(m.obj), 1001, m.what);
    }

    @Test
    public void hostTimeoutLeavesTheSalePending() {
        activate();
        // Holds the host's authorisation for 95 s, which is inside await's 150 s limit, so the
        // "timed out" message can still arrive.
        PaymentHost.setAuthorisationDelay(95000);
        start("Sale", "12");
        assertTrue(((String) handler.await(1034, 1003, 1032, -1).obj).contains("timed out"));
    }

    private void activate() {
        new AccountValidator(context).accountActivation(handler, KEY, ACTIVATION_ID);
        Message m = handler.await(1018, 1019);
        // Waits for either result so that a refusal shows its text in the failure instead of
        // waiting out the full limit.
        assertEquals(String.valueOf(m.obj), 1018, m.what);
    }

    private void start(String type, String amount) {
        // Every sale uses the same fixed phone, coordinates and reference. Only type and amount
        // vary.
        new PaymentInitialization(context).initiateTransaction(handler, READER, MAC, amount, type, null, "9000000000",
                71.000001, 17.000001, "REF-1", null, BLUETOOTH);
    }

    /** Runs a sale and returns the TransactionVO of its final message, which must be {@code expected}. */
    private TransactionVO sale(String type, String amount, int expected) {
        start(type, amount);
        // Includes the expected code among the other possible end codes, so whichever ending comes
        // first is taken. If it is not the expected one, the failure shows its status or text.
        Message m = handler.await(expected, 1001, 1003, 1032, 1034, -1, 1008);
        assertEquals(m.obj instanceof TransactionVO ? ((TransactionVO) m.obj).getStatus() : String.valueOf(m.obj),
                expected, m.what);
        return (TransactionVO) m.obj;
    }

    /** The app's Handler: records what the SDK reports, in order. */
    private static final class Recorder extends Handler {
        private final List<Message> messages = new ArrayList<>();
        private int read;

        Recorder() {
            // Handler needs a Looper. Because sendMessageAtTime is overridden, messages never
            // reach the loop and are recorded on the sending thread.
            super(Looper.getMainLooper());
        }

        @Override
        public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
            synchronized (messages) {
                // Stores a copy of the message, so the list does not depend on the Message object
                // the sender passed in. notifyAll wakes a waiting await.
                messages.add(Message.obtain(msg));
                messages.notifyAll();
            }
            return true;
        }

        boolean seen(int what) {
            synchronized (messages) {
                for (Message m : messages) {
                    if (m.what == what) {
                        return true;
                    }
                }
                return false;
            }
        }

        /** The next message (after those already awaited) whose code is one of {@code codes}; 150 s at most. */
        Message await(int... codes) {
            // The cursor passes over non-matching messages as well, so they can never be returned
            // later. For example, with [1023, 1003] recorded, await(1003) leaves read at 2, and a
            // later await(1023) only looks at newer messages.
            long end = System.currentTimeMillis() + 150000;
            synchronized (messages) {
                while (System.currentTimeMillis() < end) {
                    for (; read < messages.size(); read++) {
                        Message m = messages.get(read);
                        for (int c : codes) {
                            if (m.what == c) {
                                // The return skips the loop's own increment, so the cursor is
                                // moved past the match here.
                                read++;
                                return m;
                            }
                        }
                    }
                    try {
                        // wait releases the lock so senders can add messages, and it wakes at
                        // least every 100 ms to check the deadline.
                        messages.wait(100);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
            }
            fail("no message " + Arrays.toString(codes));
            // fail always throws, but the compiler still needs a return.
            return null;
        }
    }
}
