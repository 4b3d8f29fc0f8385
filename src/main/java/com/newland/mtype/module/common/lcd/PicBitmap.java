/*
 * Immutable Picture for LCD.draw holding a monochrome image: where it is placed, its size in
 * pixels and its raw bytes.
 */
package com.newland.mtype.module.common.lcd;

/** A monochrome bitmap of width x height pixels placed at a point. */
public class PicBitmap extends Picture {
    private final Point point;
    private final int width;
    private final int height;
    /**
     * Stored as passed, not copied, so changing the array later changes the picture. Its length is
     * not checked against width and height.
     */
    private final byte[] data;

    public PicBitmap(Point point, int width, int height, byte[] data) {
        this.point = point;
        this.width = width;
        this.height = height;
        this.data = data;
    }

    public Point getPoint() {
        return point;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public byte[] getData() {
        return data;
    }
}
