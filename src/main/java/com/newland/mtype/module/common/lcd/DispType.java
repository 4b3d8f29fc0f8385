package com.newland.mtype.module.common.lcd;

/** How entered characters are shown: in clear or masked. */
public enum DispType {
    NORMAL, PASSWORD
}
