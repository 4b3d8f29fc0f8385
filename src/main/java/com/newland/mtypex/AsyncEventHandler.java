package com.newland.mtypex;

import android.os.Handler;

import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.core.AbstractResponse;
import com.newland.mtypex.core.EntityResponse;
import com.newland.mtypex.core.ResponseState;
import com.newland.mtypex.frame.FrameRequest;
import com.newland.mtypex.frame.listener.ResponseListener;
import com.newland.mtypex.message.Response;

/**
 * The one async runner of the module bases: on its own thread it sends a request, passes each
 * intermediate reply and then the final result (reply, failure, a cancelled response, or null
 * when none came in time) through the converter, and hands each event to the listener, posted to
 * the listener's UI handler when it has one.
 */
public class AsyncEventHandler implements Runnable, ResponseListener {

    /**
     * Turns a reply into the event a listener gets. {@link CommandCallback.EventConverter} is this
     * converter taking command replies.
     */
    public interface EventConverter {
        DeviceEvent toDeviceEvent(Response response);
    }

    private final DeviceConnection connection;
    private final FrameRequest request;
    private final long timeoutMs;
    private final DeviceEventListener<DeviceEvent> listener;
    private final EventConverter converter;

    @SuppressWarnings("unchecked")
    public AsyncEventHandler(DeviceConnection connection, FrameRequest request, long timeoutMs,
                             DeviceEventListener<?> listener, EventConverter converter) {
        this.connection = connection;
        this.request = request;
        this.timeoutMs = timeoutMs;
        this.listener = (DeviceEventListener<DeviceEvent>) listener;
        this.converter = converter;
    }

    public void start() {
        Thread t = new Thread(this, "device-async-" + request.getClass().getSimpleName());
        t.setDaemon(true);
        t.start();
    }

    @Override
    public void run() {
        Response result;
        request.setWaiter(Thread.currentThread());
        try {
            result = connection.sendRequest(request, this, timeoutMs);
        } catch (InterruptedException e) {
            result = request.isCancelled() ? new Result(ResponseState.CANCELLED, null)
                    : new Result(ResponseState.FAILED, e);
        } catch (Exception e) {
            result = new Result(ResponseState.FAILED, e);
        } finally {
            request.setWaiter(null);
        }
        deliver(converter.toDeviceEvent(result));
    }

    @Override
    public void onIntermediateResponse(Object response) {
        deliver(converter.toDeviceEvent(EntityResponse.of(response)));
    }

    private void deliver(final DeviceEvent event) {
        if (event == null || listener == null) {
            return;
        }
        final Handler handler = listener.getUIHandler();
        if (handler == null) {
            listener.onEvent(event, null);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onEvent(event, handler);
                }
            });
        }
    }

    private static final class Result extends AbstractResponse {
        private static final long serialVersionUID = 1L;

        Result(ResponseState state, Throwable cause) {
            super(state, cause);
        }
    }
}
