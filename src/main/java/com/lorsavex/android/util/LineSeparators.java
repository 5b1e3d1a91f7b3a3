/*
 * Holds the platform line separator, read from system properties once when the class loads.
 */
package com.lorsavex.android.util;

public class LineSeparators {

    public static final String lineSeparator = System.getProperty("line.separator");
}
