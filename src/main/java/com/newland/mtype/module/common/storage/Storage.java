/*
 * Declares the storage module: reading and writing byte ranges of a named file, and initializing,
 * adding, fetching, updating and counting the records of a named record file. Results come back as
 * result objects, raw bytes, a flag or a count.
 */
package com.newland.mtype.module.common.storage;

import com.newland.mtype.Module;

/** The device's file and record storage. */
public interface Storage extends Module {
    ReadFileResult readFile(String fileName, int offset, int len);

    WriteFileResult writeFile(String fileName, int offset, byte[] writeData);

    StorageResult addRecord(String recordName, byte[] recordData);

    boolean initializeRecord(String recordName, int recordSize, int recordCount, int fieldIndex, int fieldSize,
                             int initType);

    byte[] fetchRecord(String recordName, int recordIndex, String offset, String len);

    StorageResult updateRecord(String recordName, int recordIndex, String operateType, String offset, byte[] value);

    int fetchRecordCount(String recordName);
}
