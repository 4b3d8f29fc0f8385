/*
 * Posts DEVICE_NOT_CONNECTED, with a fixed text as the message object, to the handler given at
 * construction whenever a close event's isSuccess() is false. The Handler the SDK passes to
 * onEvent is never used.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.pnsol.sdk.interfaces.PaymentTransactionConstants;

/** Tells the app when the card reader's connection is lost (a requested close is not reported). */
public final class ConnectionEventListener implements DeviceEventListener<ConnectionCloseEvent>, PaymentTransactionConstants {

    private final Handler handler;

    public ConnectionEventListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onEvent(ConnectionCloseEvent event, Handler uiHandler) {
        if (!event.isSuccess()) {
            // Message.obtain sets the stored handler as the target, so the app handles the message
            // on that handler's thread.
            handler.sendMessage(Message.obtain(handler, DEVICE_NOT_CONNECTED, "Card reader bluetooth not connected or not in range/switched off."));
        }
    }

    @Override
    public Handler getUIHandler() {
        return null;
    }
}
