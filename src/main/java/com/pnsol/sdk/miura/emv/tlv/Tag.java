package com.pnsol.sdk.miura.emv.tlv;

/** An EMV tag: its hex number and its name. */
public final class Tag {

    private final String hex;
    private final String name;

    public Tag(String hex, String name) {
        this.hex = hex;
        this.name = name;
    }

    @Override
    public String toString() {
        return hex + " " + name;
    }
}
