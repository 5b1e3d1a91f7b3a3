/*
 * Stand-in for an outside analytics service that can't be had here (see README, stubs/).
 * It keeps the one setting that the app passes to it and sends nothing anywhere.
 */
package com.tencent.stat;

public class StatConfig {

    private static boolean debug;

    /**
     * Turns the service's debug mode on or off.
     */
    public static void setDebugEnable(boolean enabled) {
        debug = enabled;
    }
}
