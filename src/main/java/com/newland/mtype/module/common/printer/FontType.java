package com.newland.mtype.module.common.printer;

/** Character size of the print. */
public enum FontType {
    NORMAL, DOUBLE_WIDTH, DOUBLE_HEIGHT, DOUBLE
}
