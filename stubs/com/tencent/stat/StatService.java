/*
 * Stand-in for an outside analytics service that can't be had here (see README, stubs/).
 * It counts the screens that are shown and reports nothing anywhere.
 */
package com.tencent.stat;

import android.content.Context;

public class StatService {

    private static int resumed;

    /**
     * Starts the service for an application, or marks a screen as shown.
     */
    public static void onResume(Context context) {
        resumed++;
    }

    /**
     * Marks a screen as left.
     */
    public static void onPause(Context context) {
        resumed--;
    }
}
