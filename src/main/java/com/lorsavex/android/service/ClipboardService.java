/*
 * Ties a listener's lifetime to the service's: onCreate registers textCallback with the
 * ClipboardMonitor singleton, and onDestroy unregisters it before super.onDestroy, so texts are
 * handled only in between. Each note is stamped with the current time and written through
 * DatabaseManager. A notification also carries the monitor's sound and vibrate settings.
 */
package com.lorsavex.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.lorsavex.android.clipboard.ClipboardMonitor;
import com.lorsavex.android.clipboard.ClipboardNotifier;
import com.lorsavex.android.listener.TextCallback;
import com.lorsavex.android.model.DocumentEntity;
import com.lorsavex.android.storage.DatabaseManager;

/**
 * Started and stopped by ClipboardMonitor. While it runs, each text the monitor passes on is saved
 * as a note in the clipboard folder and, with the notification setting on, posted as a
 * notification.
 */
public class ClipboardService extends Service {

    /**
     * Called by the monitor on the main thread, where the note is saved at once; the clipboard
     * tab listens to the same texts and refreshes its list on each.
     */
    private TextCallback textCallback = new TextCallback() {
        @Override
        public void onText(String text) {
            DocumentEntity entity = new DocumentEntity(System.currentTimeMillis());
            // Long.MAX_VALUE - 3 is the id of the clipboard folder
            entity.setFolderId(Long.MAX_VALUE - 3);
            entity.setContent(text);
            DatabaseManager.insertOrReplaceEntities(entity);

            // The settings are read from the monitor on every text, so a change applies from the
            // next copy.
            ClipboardMonitor monitor = ClipboardMonitor.getInstance();
            if (monitor.isNotificationEnabled()) {
                ClipboardNotifier.getInstance().showClipNotification(entity,
                        monitor.isSoundEnabled(), monitor.isVibrateEnabled());
            }
        }
    };

    /**
     * Started only, never bound.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ClipboardMonitor.getInstance().addListener(textCallback);
    }

    @Override
    public void onDestroy() {
        // Pairs with addListener in onCreate, so each service instance removes the same callback
        // object it added.
        ClipboardMonitor.getInstance().removeListener(textCallback);
        super.onDestroy();
    }
}
