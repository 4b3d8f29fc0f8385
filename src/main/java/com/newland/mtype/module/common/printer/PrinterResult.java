package com.newland.mtype.module.common.printer;

/** Outcome of a print job. */
public enum PrinterResult {
    SUCCESS, PAPER_LACK, OVER_HEAT, BUSY, FAILED
}
