/*
 * An immutable pair whose two fields are final and set only by the constructor; it is Serializable
 * so that lists of entries can travel inside TransactionVO's pedLog.
 */
package com.pnsol.sdk.miura.logging;

import java.io.Serializable;

/** One entry of the reader (PED) command log. */
public final class LogEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    private final LogsEnum type;
    private final String value;

    public LogEntry(LogsEnum type, String value) {
        this.type = type;
        this.value = value;
    }

    public LogsEnum getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
