package com.newland.mtype;

/**
 * A function unit of a device: either one of the standard modules (named by {@link ModuleType})
 * or an extension module named by a string key.
 */
public interface Module {
    String getExModuleType();

    ModuleType getStandardModuleType();

    boolean isStandardModule();
}
