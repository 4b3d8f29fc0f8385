package com.pnsol.sdk.miura.logging;

/** Kinds of entries in the reader (PED) command log. */
public enum LogsEnum {
    log_request_command,
    log_request
}
