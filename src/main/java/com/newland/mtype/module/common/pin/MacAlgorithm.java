/*
 * Choices for the algorithm argument of PinInput's calcMac methods.
 */
package com.newland.mtype.module.common.pin;

/** MAC algorithms. */
public enum MacAlgorithm {
    X99, X919, ECB, CBC
}
