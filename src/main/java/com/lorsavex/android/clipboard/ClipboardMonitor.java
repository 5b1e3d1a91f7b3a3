/*
 * Watches the system clipboard through a primary-clip-changed listener and passes each new,
 * non-empty text to registered TextCallback listeners while the enabled flag is set. The single
 * instance is created eagerly, reading the flag from preferences and taking its context from
 * BaseApplication, which must therefore exist before first use. Clip events pass through a
 * one-second debounce and a repeat-text check, then into broadcaster, which fans out to the
 * listeners. start and stop pair the sticky monitor notification from ClipboardNotifier with
 * starting or stopping ClipboardService. The other setters only store notification, sound and
 * vibration options in preferences.
 */
package com.lorsavex.android.clipboard;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lorsavex.android.application.BaseApplication;
import com.lorsavex.android.listener.TextCallback;
import com.lorsavex.android.service.ClipboardService;
import com.lorsavex.android.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that watches the system clipboard and forwards new text to registered listeners
 */
public class ClipboardMonitor {
    public static final Long POLL_INTERVAL = 100L;

    /**
     * Created by the static initializer, so the constructor runs on first use of the class.
     */
    private static ClipboardMonitor instance = new ClipboardMonitor();

    private List<TextCallback> listeners = new ArrayList<>();
    /**
     * Reads enabled at delivery time, so setEnabled takes effect for the next clip without
     * re-registering anything.
     */
    private TextCallback broadcaster = new TextCallback() {
        @Override
        public void onText(String text) {
            if (enabled) {//We respect the user's setting to turn off monitor
                for (TextCallback listener : listeners) {
                    listener.onText(text);
                }
            }
        }
    };
    /**
     * Loaded from preferences in the constructor; setEnabled changes it only in memory, while
     * setEnabledPersisted also stores it.
     */
    private boolean enabled;//Whether listeners are notified of clipboard changes
    private Context context;

    private ClipboardManager clipboardManager;

    /**
     * Singleton class - use getInstance() to get instance
     */
    private ClipboardMonitor() {
        enabled = PrefsHelper.getBoolean("key_clipboard", false);
        this.context = BaseApplication.getInstance();
        clipboardManager = (ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE);

        clipboardManager.addPrimaryClipChangedListener(new ClipboardManager.OnPrimaryClipChangedListener() {
            // lastText and lastChangeTime belong to this one listener and start as null and 0, so
            // the first non-empty clip passes both checks.
            private String lastText;
            private long lastChangeTime;

            @Override
            public void onPrimaryClipChanged() {
                if (broadcaster == null) {
                    return;
                }

                //Prevent registration of trigger 2 times
                long now = System.currentTimeMillis();
                // Changes within 1000 ms of the last forwarded one are dropped; e.g. an event 300
                // ms after a delivery is ignored even if its text differs.
                if (now - lastChangeTime > 1000) {
                    String text = ClipboardUtils.getClipboardText(ClipboardMonitor.this.context);
                    // Empty clips and a repeat of the last delivered text are skipped, and only
                    // deliveries update the timestamp, so a skipped event does not restart the
                    // one-second window.
                    if (!TextUtils.isEmpty(text) && !text.equals(lastText)) {
                        broadcaster.onText(text);
                        lastChangeTime = now;
                        lastText = text;
                    }
                }
            }
        });
    }

    public static ClipboardMonitor getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Set the enabled flag, but do not overwrite the preference
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Update preference and set enabled flag
     */
    public void setEnabledPersisted(boolean enabled) {
        this.enabled = enabled;
        PrefsHelper.putBoolean("key_clipboard", enabled);
    }

    public boolean isNotificationEnabled() {
        return PrefsHelper.getBoolean("key_clipboard_notification", false);
    }

    public void setNotificationEnabled(boolean enabled) {
        PrefsHelper.putBoolean("key_clipboard_notification", enabled);
    }

    public boolean isSoundEnabled() {
        return PrefsHelper.getBoolean("key_clipboard_sound", false);
    }

    public void setSoundEnabled(boolean enabled) {
        PrefsHelper.putBoolean("key_clipboard_sound", enabled);
    }

    public boolean isVibrateEnabled() {
        return PrefsHelper.getBoolean("key_clipboard_vibrate", false);
    }

    public void setVibrateEnabled(boolean enabled) {
        PrefsHelper.putBoolean("key_clipboard_vibrate", enabled);
    }

    public void addListener(TextCallback textCallback) {
        // Null and already registered callbacks are ignored, so a callback added twice still
        // receives each text once.
        if (textCallback != null && !listeners.contains(textCallback)) {
            listeners.add(textCallback);
        }
    }

    public void removeListener(TextCallback textCallback) {
        listeners.remove(textCallback);
    }

    /**
     * The monitor notification is posted with id Short.MAX_VALUE, the id stop cancels; neither
     * start nor stop changes the enabled flag.
     */
    public void start() {
        ClipboardNotifier.getInstance().showMonitorNotification();
        context.startService(new Intent(context, ClipboardService.class));
    }

    public void stop() {
        ClipboardNotifier.getInstance().cancelNotification(Short.MAX_VALUE);
        context.stopService(new Intent(context, ClipboardService.class));

    }
}
