/*
 * Immutable Picture for LCD.draw describing a straight line between two pixel Points. The points
 * are kept as given, in either order.
 */
package com.newland.mtype.module.common.lcd;

/** A line from start to end. */
public class PicLine extends Picture {
    private final Point start;
    private final Point end;

    public PicLine(Point start, Point end) {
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
