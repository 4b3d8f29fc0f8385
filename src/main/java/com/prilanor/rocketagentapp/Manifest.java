/*
 * Declares the C2D_MESSAGE permission name as a constant for code.
 */
package com.prilanor.rocketagentapp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.mysubidha.agent.permission.C2D_MESSAGE";
    }
}
