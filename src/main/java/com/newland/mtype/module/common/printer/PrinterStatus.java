package com.newland.mtype.module.common.printer;

/** State of the printer. */
public enum PrinterStatus {
    NORMAL, PAPER_LACK, OVER_HEAT, BUSY
}
