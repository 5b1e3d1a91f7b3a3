/*
 * Exercises the settings screens under Robolectric: each test builds a screen, taps its views,
 * then checks the preference stored through PrefsHelper and what the screen shows. Helpers hold
 * the recurring steps: switchOn taps a switch and checks its key and label, and tapDialogRow picks
 * a row from the list dialog a row opens. mountStorage and clipboardSettings reset static state
 * that would otherwise carry from one test's application to the next. Screens that rebuild
 * themselves after a change are followed through their ActivityController, whose get returns the
 * new instance once the main looper has run. The clipboard tests go from the switch, to the
 * started ClipboardService, to the database rows and notifications that a copy produces.
 */
package com.lorsavex.android.activity;

import static com.lorsavex.android.Await.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorsavex.android.R;
import com.lorsavex.android.clipboard.ClipboardMonitor;
import com.lorsavex.android.greendao.DocumentEntityDao;
import com.lorsavex.android.model.DocumentEntity;
import com.lorsavex.android.model.HistoryEntity;
import com.lorsavex.android.service.ClipboardService;
import com.lorsavex.android.storage.DatabaseManager;
import com.lorsavex.android.util.FontSettings;
import com.lorsavex.android.util.LineSeparators;
import com.lorsavex.android.util.MenuItems;
import com.lorsavex.android.util.PrefsHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The settings screen and the General, font, Document and clipboard settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The per-test application, used for strings, system services and the record of started
     * activities and services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs posted main-thread work, such as dialog dismissal or activity recreation, before the
     * next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Storage as on a device: mounted, with the public folders inside the root that FileProvider
     * serves. FileProvider keeps its roots in a static map, which outlives the folders Robolectric
     * makes for each test, so that map is emptied.
     */
    static void mountStorage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Points the public folders at the external storage root, so Documents and Pictures fall
        // inside it.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // sCache is private and static, so it is reached by reflection; emptying it makes
        // FileProvider build its roots again against this test's folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Taps a row of the list in the dialog on screen, which closes the dialog. */
    static void tapDialogRow(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.recycler_view);
        // Scroll, then idle, so the holder at the position is bound; the tap picks the row and
        // dismisses the dialog, which the second idle lets complete.
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    /** A tap turns the switch on: it stores its key and shows its label over "Enabled". */
    private void switchOn(Activity screen, int switchId, int labelId, String key) {
        // One click must turn it on, so every switch tested this way has to start off.
        screen.findViewById(switchId).performClick();
        assertTrue(PrefsHelper.getBoolean(key, false));
        assertShows(screen, switchId, labelId);
    }

    private void assertShows(Activity screen, int switchId, int labelId) {
        SwitchCompat s = screen.findViewById(switchId);
        assertTrue(s.isChecked());
        // Label and the word Enabled are joined by the app's line separator, so they show on two
        // lines.
        assertEquals(app.getString(labelId) + LineSeparators.lineSeparator + app.getString(R.string.enabled),
                s.getText().toString());
    }

    private static String title(Activity a) {
        return ((Toolbar) a.findViewById(R.id.toolbar)).getTitle().toString();
    }

    @Test
    public void settingsOpensEachOfItsSixScreens() {
        shadowOf(app).checkActivities(true); // only declared activities may start
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        int[] rows = {R.id.tv_general, R.id.tv_document, R.id.tv_clipboard, R.id.tv_data,
                R.id.tv_trash, R.id.tv_license};
        Class<?>[] screens = {SettingsGeneralActivity.class, SettingsDocumentActivity.class,
                SettingsClipboardActivity.class, SettingsDataActivity.class, TrashActivity.class,
                LicenseActivity.class};
        // rows and screens are paired by index, so both arrays must keep the same order and
        // length; each started intent is taken off the record before the next click.
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            Intent next = shadowOf(settings).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void generalSwitchesStoreTheirSettingAndShowTheirState() {
        // A device with an enrolled fingerprint and a secure lock screen, so that switch is usable.
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        // Detected hardware, one enrolled fingerprint and a secure keyguard together are what this
        // test sets up for the fingerprint switch to be enabled.
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        ActivityController<SettingsGeneralActivity> c = Robolectric.buildActivity(SettingsGeneralActivity.class).setup();
        Activity screen = c.get();
        assertTrue(screen.findViewById(R.id.switch_fingerprint).isEnabled());
        switchOn(screen, R.id.switch_fingerprint, R.string.fingerprint_verification, "key_fingerprint");
        switchOn(screen, R.id.switch_sidebar, R.string.sidebar_animation, "key_animation");
        switchOn(screen, R.id.switch_scrollable_toolbar, R.string.scrollable_toolbar, "key_scrollable_toolbar");
        switchOn(screen, R.id.switch_full_screen, R.string.full_screen, "key_full_screen");

        // Full screen rebuilds the screen, which comes back full screen with every switch on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // After 200 ms of looper time the controller holds a recreated activity, so the old
        // reference is dropped; every switch reading back on shows the stored keys survive
        // recreation.
        assertNotSame(screen, c.get());
        screen = c.get();
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertShows(screen, R.id.switch_fingerprint, R.string.fingerprint_verification);
        assertShows(screen, R.id.switch_sidebar, R.string.sidebar_animation);
        assertShows(screen, R.id.switch_scrollable_toolbar, R.string.scrollable_toolbar);
        assertShows(screen, R.id.switch_full_screen, R.string.full_screen);
    }

    @Test
    public void generalThemeColourAndLanguage() {
        ActivityController<SettingsGeneralActivity> c = Robolectric.buildActivity(SettingsGeneralActivity.class).setup();
        SettingsGeneralActivity general = c.get();
        general.findViewById(R.id.tv_theme).performClick();
        // Row 7 of the theme dialog must stay R.color.blue_gray_546E7A; the stored value is the
        // resource id, while the toolbar shows the resolved colour.
        tapDialogRow(7);
        assertEquals(R.color.blue_gray_546E7A, PrefsHelper.getInt("key_theme_color"));
        assertEquals(app.getResources().getColor(R.color.blue_gray_546E7A),
                ((ColorDrawable) general.findViewById(R.id.toolbar).getBackground()).getColor());

        // Chinese, then English again: the app's strings follow, and the screen is rebuilt in them.
        assertEquals("General", title(general));
        // Builds the notes' operation menu while English is active, so the checks after the switch
        // show whether it follows the language.
        assertEquals("Delete", MenuItems.getItems().get(0).getTitle());
        general.findViewById(R.id.tv_language).performClick();
        // Row 0 of the language dialog is Chinese and row 1 English; idle lets the recreation
        // finish before c.get() is read.
        tapDialogRow(0);
        idle();
        assertEquals("通用", title(c.get()));
        assertEquals("通用", app.getString(R.string.general_settings));
        // The notes' operation menu, once in English, follows too, with each item once.
        assertEquals("删除", MenuItems.getItems().get(0).getTitle());
        // Eight items after the switch: the menu's items must be replaced, not added next to the
        // English ones.
        assertEquals(8, MenuItems.getItems().size());
        c.get().findViewById(R.id.tv_language).performClick();
        tapDialogRow(1);
        idle();
        assertEquals("General", title(c.get()));
        assertEquals("General", app.getString(R.string.general_settings));
    }

    @Test
    public void fontRowOpensTheFontScreenWhereASizeIsStoredAndApplied() {
        SettingsGeneralActivity general = Robolectric.buildActivity(SettingsGeneralActivity.class).setup().get();
        general.findViewById(R.id.tv_font).performClick();
        Intent next = shadowOf(general).getNextStartedActivity();
        assertEquals(SettingsFontActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<SettingsFontActivity> c = Robolectric.buildActivity(SettingsFontActivity.class, next).setup();
        c.get().findViewById(R.id.tv_font_size).performClick();
        // Row 2 is the large size; its style resource id is what FontSettings returns afterwards.
        tapDialogRow(2);
        assertEquals(R.style.LargeFontStyle, FontSettings.getFontStyle());
        // The rebuilt screen uses the large style and names it.
        idle();
        TextView size = c.get().findViewById(R.id.tv_font_size);
        assertTrue(size.getText().toString().endsWith(app.getString(R.string.font_size_large)));
        TypedValue value = new TypedValue();
        // Under the large style the rebuilt theme resolves font_small to 15; the true argument
        // follows references through to the final value.
        c.get().getTheme().resolveAttribute(R.attr.font_small, value, true);
        assertEquals(15f, TypedValue.complexToFloat(value.data), 0f);
    }

    @Test
    public void documentSwitchesPathRowsAndClearingTheHistory() throws Exception {
        // Without mounted storage, the path rows would have no public folders to point at.
        mountStorage();
        SettingsDocumentActivity doc = Robolectric.buildActivity(SettingsDocumentActivity.class).setup().get();
        switchOn(doc, R.id.switch_cursor, R.string.document_cursor_location, "key_document_cursor");
        switchOn(doc, R.id.switch_document_lock_close, R.string.document_lock_close, "key_document_lock");
        switchOn(doc, R.id.switch_document_history, R.string.save_document_history, "key_document_history");
        switchOn(doc, R.id.switch_text_menu, R.string.show_text_menu, "key_hide_action_menu");
        switchOn(doc, R.id.switch_elevation, R.string.card_effect, "key_elevation");

        doc.findViewById(R.id.tv_text_path).performClick();
        // Each path row starts a GET_CONTENT chooser for its own type, with the data pointing at
        // the matching public folder.
        Intent chooser = shadowOf(doc).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        assertEquals("text/plain", chooser.getType());
        assertTrue(chooser.getData().getPath().endsWith("/Documents"));
        doc.findViewById(R.id.tv_image_path).performClick();
        chooser = shadowOf(doc).getNextStartedActivity();
        assertEquals("image/*", chooser.getType());
        assertTrue(chooser.getData().getPath().endsWith("/Pictures"));

        // Clearing asks first: "no" keeps the history, "yes" deletes every entry.
        DatabaseManager.insertOrReplaceEntities(new HistoryEntity(null, 0, 1L, "first"),
                new HistoryEntity(null, 0, 2L, "second"));
        // No keeps both entries (>= allows history left from elsewhere); yes deletes them, which
        // is awaited because it completes later.
        doc.findViewById(R.id.tv_clear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_negative).performClick();
        assertTrue(historyCount() >= 2);
        doc.findViewById(R.id.tv_clear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        until(() -> historyCount() == 0);
    }

    /**
     * Counts every history row in the database, whatever document it belongs to.
     */
    private static long historyCount() {
        return DatabaseManager.query(HistoryEntity.class).buildCount().count();
    }

    /**
     * Opens the clipboard settings with a new monitor: a process builds its monitor once, with
     * its application, but Robolectric builds an application per test and keeps static fields.
     */
    private SettingsClipboardActivity clipboardSettings() throws Exception {
        // ClipboardMonitor's constructor is private and its single object sits in the static field
        // instance; a new one is set there before the screen is built, so the screen uses it.
        Constructor<ClipboardMonitor> constructor = ClipboardMonitor.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        Field instance = ClipboardMonitor.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, constructor.newInstance());
        return Robolectric.buildActivity(SettingsClipboardActivity.class).setup().get();
    }

    /** Taps the monitoring on and runs the service it starts; its ongoing notice is posted. */
    private ServiceController<ClipboardService> monitorOn(SettingsClipboardActivity screen) {
        // The tap stores key_clipboard and asks for ClipboardService; Robolectric only records
        // that intent, so the service is built from it by hand below.
        screen.findViewById(R.id.switch_clipboard).performClick();
        assertTrue(PrefsHelper.getBoolean("key_clipboard", false));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ClipboardService.class.getName(), started.getComponent().getClassName());
        // The ongoing notice, under the tag ClipboardNotify, is already posted after the tap,
        // before the service itself runs.
        assertNotNull(notifications().getNotification("ClipboardNotify", 32767));
        // create, then startCommand with flags 0 and start id 1, run the service's setup so that
        // it reacts to clipboard changes.
        return Robolectric.buildService(ClipboardService.class, started).create().startCommand(0, 1);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Copies a new text and returns how many clipboard notes hold it. */
    private long copy(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("label", text));
        // Counts the notes in the clipboard folder whose content equals the text exactly; nothing
        // waits, so the save must be done by the time setPrimaryClip returns.
        return DatabaseManager.query(DocumentEntity.class)
                .where(DocumentEntityDao.Properties.folderId.eq(Long.MAX_VALUE - 3),
                        DocumentEntityDao.Properties.content.eq(text))
                .buildCount().count();
    }

    @Test
    public void copiedTextBecomesAClipboardNoteAndANotification() throws Exception {
        SettingsClipboardActivity screen = clipboardSettings();
        // The notification switch is set before monitoring starts, so the copy also posts a notice
        // holding the text.
        screen.findViewById(R.id.switch_notification).performClick();
        assertTrue(PrefsHelper.getBoolean("key_clipboard_notification", false));
        monitorOn(screen);
        String text = "copied " + System.nanoTime();
        assertEquals(1, copy(text));
        // The copy's notice shares the tag ClipboardNotify but uses a different id from the
        // ongoing one; the copied text is its big text.
        Notification clip = notifications().getNotification("ClipboardNotify", Integer.MAX_VALUE);
        assertEquals(text, clip.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }

    @Test
    public void withTheMonitoringOffNothingIsSaved() throws Exception {
        SettingsClipboardActivity screen = clipboardSettings();
        ServiceController<ClipboardService> service = monitorOn(screen);
        // A second click turns monitoring off: the key becomes false and a stop of
        // ClipboardService is recorded.
        screen.findViewById(R.id.switch_clipboard).performClick();
        assertFalse(PrefsHelper.getBoolean("key_clipboard", true));
        assertEquals(ClipboardService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The stop is only recorded, so destroy is run by hand; after it the ongoing notice is
        // gone and a copy saves nothing.
        service.destroy();
        assertNull(notifications().getNotification("ClipboardNotify", 32767));
        assertEquals(0, copy("not saved " + System.nanoTime()));
    }
}
