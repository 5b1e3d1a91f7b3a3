/*
 * Stores app-wide on/off switches as booleans through PrefsHelper, each under its own key and each
 * read with false as the default, so a switch that was never written reads as off. Every method is
 * static and keeps no state in this class; the value lives wholly in preferences.
 * BaseApplication.onCreate calls PrefsHelper.init before it reads night mode here, and
 * BaseActivity later reads full screen and scrollable toolbar.
 */
package com.lorsavex.android.application;

import com.lorsavex.android.util.PrefsHelper;

public class AppSettings {

    /** Document history. */
    public static void setDocumentHistory(boolean used) {
        PrefsHelper.putBoolean("key_document_history", used);
    }
    /** Is document history enabled? */
    public static boolean isDocumentHistory() {
        return PrefsHelper.getBoolean("key_document_history", false);
    }

    /** Full-screen mode */
    public static void setFullScreen(boolean fullScreen) {
        PrefsHelper.putBoolean("key_full_screen", fullScreen);
    }
    /** Is full-screen mode? */
    public static boolean isFullScreen() {
        return PrefsHelper.getBoolean("key_full_screen", false);
    }

    /** Is animation mode? */
    public static boolean isAnimation() {
        // Animation, fingerprint, document lock, document cursor and scrollable toolbar have only
        // a getter here, so this class reads those keys but never writes them.
        return PrefsHelper.getBoolean("key_animation", false);
    }

    /** Fingerprint mode */
    public static boolean isFingerprint() {
        return PrefsHelper.getBoolean("key_fingerprint", false);
    }

    /** Action menu mode */
    public static void setHideActionMenu(boolean hideActionMenu) {
        PrefsHelper.putBoolean("key_hide_action_menu", hideActionMenu);
    }
    public static boolean isHideActionMenu() {
        return PrefsHelper.getBoolean("key_hide_action_menu", false);
    }

    /** Elevation mode */
    public static void setElevation(boolean elevation) {
        PrefsHelper.putBoolean("key_elevation", elevation);
    }
    public static boolean isElevation() {
        return PrefsHelper.getBoolean("key_elevation", false);
    }

    /** Night mode */
    public static void setNightMode(boolean nightMode) {
        PrefsHelper.putBoolean("key_night_mode", nightMode);
    }
    public static boolean isNightMode() {
        return PrefsHelper.getBoolean("key_night_mode", false);
    }

    /** Document Lock */
    public static boolean isDocumentLock() {
        return PrefsHelper.getBoolean("key_document_lock", false);
    }

    /** Document cursor */
    public static boolean isDocumentCursor() {
        return PrefsHelper.getBoolean("key_document_cursor", false);
    }

    /** Scrollable toolbar */
    public static boolean isScrollableToolbar() {
        return PrefsHelper.getBoolean("key_scrollable_toolbar", false);
    }
}
