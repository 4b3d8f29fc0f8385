/*
 * Immutable screen width and height in pixels, as returned by LCD.getLCDClass. The values are
 * stored as given, unchecked.
 */
package com.newland.mtype.module.common.lcd;

/** The screen size in pixels. */
public class LCDClass {
    private final int width;
    private final int height;

    public LCDClass(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
