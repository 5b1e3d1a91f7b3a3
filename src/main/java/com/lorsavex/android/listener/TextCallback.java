/*
 * One-method callback; ClipboardService implements it to save each clipboard text.
 */
package com.lorsavex.android.listener;

/**
 * Callback that receives a piece of text, such as a new clipboard entry.
 */
public interface TextCallback {
    void onText(String text);
}
