package com.newland.mtype.module.common.lcd;

/** Width and height of a character in pixels. */
public class FontSize {
    private final int width;
    private final int height;

    public FontSize(int width, int height) {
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
