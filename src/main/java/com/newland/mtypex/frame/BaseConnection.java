package com.newland.mtypex.frame;

import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.util.Dump;
import com.newland.mtypex.DeviceConnection;
import com.newland.mtypex.codec.FieldSerializer;
import com.newland.mtypex.core.ChannelConfig;
import com.newland.mtypex.core.EntityResponse;
import com.newland.mtypex.core.Request;
import com.newland.mtypex.core.Response;
import com.newland.mtypex.core.request.RequestInfo;

/**
 * Base of the connections that put annotated commands on a byte channel: it gives the command
 * code of a request, packs its annotated fields into the body and parses a reply body into the
 * reply class the request's annotation names, all through {@link FieldSerializer}. A reply that
 * is not a {@link Response} itself comes back inside an {@link EntityResponse}.
 */
public abstract class BaseConnection implements DeviceConnection {
    private static final DeviceLogger LOG = DeviceLoggerFactory.getLogger(BaseConnection.class);
    protected final ChannelConfig config;

    public BaseConnection(ChannelConfig config) {
        this.config = config;
    }

    protected RequestInfo getRequestInfo(Request request) {
        return FieldSerializer.requestInfo(request.getClass());
    }

    protected byte[] packRequestBody(Request request) {
        try {
            return FieldSerializer.pack(request);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException("pack request failed: " + request.getClass().getName(), e);
        }
    }

    protected Response parseResponse(Request request, byte[] body) throws Exception {
        return EntityResponse.of(FieldSerializer.unpack(getRequestInfo(request).getResponseClass(), body));
    }

    protected Object parseIntermediateResponse(Request request, byte[] body) throws Exception {
        return EntityResponse.of(FieldSerializer.unpack(FieldSerializer.intermediateClassOf(request), body));
    }

    /**
     * A frame the device sent on its own; no module listens for these, so it is logged.
     */
    protected void onDeviceEvent(byte[] body) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("device event[" + Dump.getHexDump(body) + "]");
        }
    }
}
