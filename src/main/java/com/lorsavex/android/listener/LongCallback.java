/*
 * Has a single method, so a lambda can implement it.
 */
package com.lorsavex.android.listener;

/**
 * Callback that receives a number, such as the count of notes in a list.
 */
public interface LongCallback {
    void onCount(long value);
}
