/*
 * The three outcomes AbstractResponse records and isSuccess and isCancelled test.
 */
package com.newland.mtypex.core;

public enum ResponseState {
    SUCCESS, FAILED, CANCELLED
}
