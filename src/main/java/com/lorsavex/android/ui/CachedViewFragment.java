/*
 * Keeps the view built by NoteFragment on the first onCreateView and returns that same view on
 * later calls. While the ClipboardMonitor is enabled, it refreshes the list on each clipboard text
 * until onDestroy removes the listener.
 */
package com.lorsavex.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsavex.android.clipboard.ClipboardMonitor;
import com.lorsavex.android.listener.TextCallback;

public class CachedViewFragment extends NoteFragment {

    protected View rootView;
    private TextCallback textCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);
        } else {
            // A View can have only one parent, so the cached view is detached from its old
            // container before Android adds it to the new one. Otherwise adding it would throw an
            // IllegalStateException.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        // While the monitor is enabled, each call's listener takes the place of the one before,
        // and each clipboard text triggers refresh().
        ClipboardMonitor monitor = ClipboardMonitor.getInstance();
        if (monitor.isEnabled()) {
            monitor.removeListener(textCallback);
            textCallback = new TextCallback() {
                @Override
                public void onText(String text) {
                    refresh();
                }
            };
            monitor.addListener(textCallback);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        ClipboardMonitor.getInstance().removeListener(textCallback);
        super.onDestroy();
    }
}
