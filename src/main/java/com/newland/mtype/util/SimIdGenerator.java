package com.newland.mtype.util;

/**
 * A cyclic id counter: 0, step, 2*step, ... up to max, then from 0 again.
 */
public class SimIdGenerator {
    private final int max;
    private int next;

    public SimIdGenerator(int max) {
        this.max = max;
    }

    /** The next id, taken under lock; the counter then moves on by step. */
    public int getId(Object lock, int step) {
        synchronized (lock) {
            int id = next;
            next += step;
            if (next > max) {
                next = 0;
            }
            return id;
        }
    }
}
