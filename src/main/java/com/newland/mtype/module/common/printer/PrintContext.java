package com.newland.mtype.module.common.printer;

/** The settings a print job runs with; the default one keeps the printer's current settings. */
public class PrintContext {
    private static final PrintContext DEFAULT = new PrintContext();

    public static PrintContext defaultContext() {
        return DEFAULT;
    }
}
