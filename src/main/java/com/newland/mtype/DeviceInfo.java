/*
 * Read-only view of what a device reports about itself: identification and version strings, flags
 * for loaded keys, and capability flags. The model is given both as a DeviceType and as raw PID
 * bytes, the form that Const.PidLists lists per model.
 */
package com.newland.mtype;

/**
 * What a device reports about itself: serial numbers, versions, loaded keys and capabilities.
 */
public interface DeviceInfo {
    String getSN();

    String getVID();

    String getFirmwareVer();

    String getBootVersion();

    String getUdid();

    String getCustomSN();

    String getAppVer();

    String getCSN();

    String getKSN();

    boolean isMainkeyLoaded();

    boolean isWorkingkeyLoaded();

    boolean isDUKPTkeyLoaded();

    boolean isFactoryModel();

    boolean isSupportAudio();

    boolean isSupportBlueTooth();

    boolean isSupportOffLine();

    boolean isSupportMagCard();

    boolean isSupportICCard();

    boolean isSupportQuickPass();

    boolean isSupportPrint();

    boolean isSupportLCD();

    boolean isSupportUSB();

    DeviceType getPID();

    byte[] getPIDNums();
}
