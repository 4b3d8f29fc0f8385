package com.newland.mtype.module.common.lcd;

/** Something that can be drawn on the screen: a bitmap, a line or a rectangle. */
public abstract class Picture {
}
