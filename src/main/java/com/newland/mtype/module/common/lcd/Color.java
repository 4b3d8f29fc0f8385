package com.newland.mtype.module.common.lcd;

/** Screen colours. */
public enum Color {
    BLACK, WHITE
}
