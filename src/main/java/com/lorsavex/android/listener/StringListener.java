/*
 * One-method callback for passing a single string back to a caller.
 */
package com.lorsavex.android.listener;

/**
 * Callback that receives a string value.
 */
public interface StringListener {
    void onValue(String value);
}
