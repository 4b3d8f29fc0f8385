package com.newland.mtype.module.common.emv;

/** The terminal parameters of the EMV kernel; handed to the device as they are. */
public class TerminalConfig {
}
