package com.newland.mtype.module.common.printer;

/** How paper is fed out. */
public enum ThrowType {
    BY_LINE, BY_PIXEL
}
