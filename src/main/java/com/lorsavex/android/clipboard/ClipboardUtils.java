package com.lorsavex.android.clipboard;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;

import com.lorsavex.android.concurrent.TaskRunner;
import com.lorsavex.android.log.Logger;

/**
 * Utility class for interacting with the clipboard
 */
public class ClipboardUtils {
    /**
     * Joins every clip item without a separator, e.g. items "ab" and "cd" give "abcd". Returns an
     * empty string when there is no clip, no items, or any exception.
     */
    public static String getClipboardText(Context context) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard.hasPrimaryClip()) {
                ClipData clip = clipboard.getPrimaryClip();
                int itemCount = clip.getItemCount();
                if (itemCount > 0) {
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int i = 0; i < itemCount; i++) {
                        stringBuilder.append(clip.getItemAt(i).coerceToText(context));
                    }
                    return stringBuilder.toString();
                }
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        return "";
    }

    /**
     * False when nothing is on the clipboard or the lookup fails.
     */
    public static boolean hasClipboardType(Context context, String mimeType) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard.hasPrimaryClip()) {
                ClipDescription clipDescription = clipboard.getPrimaryClipDescription();
                return clipDescription.hasMimeType(mimeType);
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        return false;
    }

    /**
     * Stop ClipboardMonitor from triggering listeners when we set the ClipData.
     */
    public static void copyText(Context context, String text) {
        try {
            ClipboardMonitor monitor = ClipboardMonitor.getInstance();
            // Disabled before setPrimaryClip because the clip-changed listener also fires for this
            // app's own copy; its earlier state returns after 1000 ms, the same window the monitor
            // uses to drop repeat changes.
            final boolean enabled = monitor.isEnabled();
            monitor.setEnabled(false);
            //Restore the monitor after one second, posted first so it runs even if the copy fails
            TaskRunner.postOnMainDelayed(new Runnable() {
                @Override
                public void run() {
                    ClipboardMonitor.getInstance().setEnabled(enabled);
                }
            }, 1000);
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("label", text);
            clipboard.setPrimaryClip(clipData);
        } catch (Exception e) {
            Logger.log(e);
        }
    }
}
