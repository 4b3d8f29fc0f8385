package com.newland.mtype.module.common.printer;

/** The character set the printer uses. */
public enum WordStockType {
    GB2312, ASCII
}
