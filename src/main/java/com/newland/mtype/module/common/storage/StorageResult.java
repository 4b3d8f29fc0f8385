package com.newland.mtype.module.common.storage;

/** Outcome of a record operation. */
public enum StorageResult {
    SUCCESS, FAILED
}
