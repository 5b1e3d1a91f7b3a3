/*
 * Passes one spacing value straight to the superclass decoration and adds no behaviour of its own.
 */
package com.lorsavex.android.view;

/**
 * The item spacing of the app's lists. It is the file browser's decoration, which gives every
 * item the same inset on all four sides.
 */
public class SpacingDecoration extends com.a.a.filebrowser.SpacingDecoration {

    public SpacingDecoration(int spacing) {
        super(spacing);
    }
}
