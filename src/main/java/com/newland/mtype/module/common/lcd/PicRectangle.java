package com.newland.mtype.module.common.lcd;

/** A rectangle with corners start (top left) and end (bottom right). */
public class PicRectangle extends Picture {
    private final Point start;
    private final Point end;

    public PicRectangle(Point start, Point end) {
        this.start = start;
        this.end = end;
    }

    public Point getStart() {
        return start;
    }

    public Point getEnd() {
        return end;
    }
}
