package com.newland.mtype.module.common.printer;

/** Which script a font setting applies to. */
public enum LiteralType {
    ENGLISH, CHINESE
}
