/*
 * Routes a module's device commands: execute and executeWithTimeout block on the connection and
 * hand the reply to processResponse, which yields an entity, the Response itself, null, or a
 * thrown failure. executeAsync gives the same request to an AsyncEventHandler thread instead. A
 * module is built either on an owner, whose connection is fetched again at every send, or on a
 * fixed connection.
 */
package com.newland.mtypex;

import com.newland.mtype.DeviceRTException;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.core.EntityResponse;
import com.newland.mtypex.core.Response;
import com.newland.mtypex.frame.FrameRequest;

import java.util.concurrent.TimeUnit;

/**
 * Base of the device modules: sends their commands over the owner's connection and checks the
 * replies. The send methods return the reply object, throw the failure's cause, and return null
 * when no reply came in time or the request was cancelled.
 */
public abstract class AbstractModule {
    /**
     * Exactly one of owner and connection is set, depending on the constructor used.
     */
    private final ModuleOwner owner;
    private final DeviceConnection connection;

    protected AbstractModule(ModuleOwner owner) {
        this.owner = owner;
        this.connection = null;
    }

    protected AbstractModule(DeviceConnection connection) {
        this.owner = null;
        this.connection = connection;
    }

    protected ModuleOwner getModuleOwner() {
        return owner;
    }

    protected DeviceConnection getConnection() {
        return connection != null ? connection : owner.getConnection();
    }

    /** Uses the connection's default timeout. */
    protected <T> T execute(FrameRequest request) {
        return send(request, 0);
    }

    protected <T> T executeWithTimeout(FrameRequest request, long timeout, TimeUnit unit) {
        return send(request, unit.toMillis(timeout));
    }

    protected void executeAsync(FrameRequest request, long timeout, TimeUnit unit,
                                com.newland.mtype.event.DeviceEventListener<?> listener,
                                AsyncEventHandler.EventConverter converter) {
        // Returns at once; results reach the listener later, from that thread or through its UI
        // handler.
        new AsyncEventHandler(getConnection(), request, unit.toMillis(timeout), listener, converter).start();
    }

    /**
     * Null or cancelled: null. Failed: throws the cause. Otherwise the reply object.
     */
    protected Object processResponse(com.newland.mtypex.message.Response response) {
        // Entities are unwrapped before any state check, so an EntityResponse is never treated as
        // cancelled or failed here.
        if (response instanceof EntityResponse) {
            return ((EntityResponse) response).getEntity();
        }
        if (!(response instanceof Response)) {
            return response;
        }
        Response result = (Response) response;
        if (result.isCancelled()) {
            return null;
        }
        if (!result.isSuccess()) {
            Throwable cause = result.getCause();
            // Unchecked causes are rethrown as they are; a checked or null cause is wrapped in a
            // DeviceRTException with code -1.
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new DeviceRTException(-1, "device invoke failed!", cause);
        }
        return result;
    }

    protected CommandResponse checkResponse(CommandResponse response) {
        return (CommandResponse) processResponse(response);
    }

    @SuppressWarnings("unchecked")
    private <T> T send(FrameRequest request, long timeoutMs) {
        Response response;
        request.setWaiter(Thread.currentThread());
        try {
            response = getConnection().sendRequest(request, timeoutMs);
        } catch (InterruptedException e) {
            // An interrupt on a cancelled request ends quietly with null; any other interrupt
            // restores the thread's interrupt flag before throwing.
            if (request.isCancelled()) {
                return null;
            }
            Thread.currentThread().interrupt();
            throw new DeviceRTException(-1, "device invoke interrupted!", e);
        } catch (java.io.IOException e) {
            throw new DeviceRTException(-1, "device invoke failed!", e);
        } finally {
            request.setWaiter(null);
            // Clears an interrupt flag a cancel may have left, so the caller's thread does not
            // stay interrupted afterwards.
            if (request.isCancelled()) {
                Thread.interrupted();
            }
        }
        // A null reply from a timeout reaches processResponse and comes back as null.
        return (T) processResponse(response);
    }
}
