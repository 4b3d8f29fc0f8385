package unnamed;

import android.os.Handler;

import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;

import java.util.concurrent.CountDownLatch;

/** Keeps the event of an asynchronous card read; {@link #await()} blocks until it arrives. */
final class CardReadListener<T extends DeviceEvent> implements DeviceEventListener<T> {

    private final CountDownLatch arrived = new CountDownLatch(1);
    volatile T event;

    @Override
    public void onEvent(T event, Handler handler) {
        this.event = event;
        arrived.countDown();
    }

    @Override
    public Handler getUIHandler() {
        return null;
    }

    void await() throws InterruptedException {
        arrived.await();
    }
}
