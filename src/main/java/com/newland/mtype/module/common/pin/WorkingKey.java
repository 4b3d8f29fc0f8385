package com.newland.mtype.module.common.pin;

/**
 * A working key: one stored in the device under an index, or, with its bytes given, one that the
 * host supplies (encrypted under the main key of that index).
 */
public class WorkingKey {
    private final int index;
    private final byte[] wk;

    public WorkingKey(int index) {
        this(index, null);
    }

    public WorkingKey(int index, byte[] wk) {
        this.index = index;
        this.wk = wk;
    }

    public int getIndex() {
        return index;
    }

    public byte[] getWk() {
        return wk;
    }

    /** True when the key bytes come with the request. */
    public boolean isUsingOutWK() {
        return wk != null;
    }
}
