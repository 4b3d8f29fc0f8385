package com.newland.mtype;

/**
 * The device's battery state; the charge level is a decimal number string.
 */
public class BatteryInfo {
    private final String electricBattery;

    public BatteryInfo(String electricBattery) {
        this.electricBattery = electricBattery;
    }

    public String getElectricBattery() {
        return electricBattery;
    }
}
