/*
 * Lays out the app's lists in one vertical column, first item at the top, with nothing else
 * changed.
 */
package com.lorsavex.android.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The vertical, top-to-bottom layout manager of the app's lists.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    public CustomLinearLayoutManager(Context context) {
        // The false argument is reverseLayout, so the first adapter item is laid out at the top
        // rather than the bottom.
        super(context, VERTICAL, false);
    }
}
