package com.newland.mtype.module.common.printer;

/** Which characters a font setting applies to. */
public enum FontSettingScope {
    ALL, ASCII, CHINESE
}
