/*
 * Drives the search, trash, licence, web page and About screens under Robolectric: notes are put
 * straight into the database through note, and the test then reads the screens' rows back through
 * row and shown. Search and trash results arrive after the action that asks for them. Tests
 * therefore either poll with until, or sleep and then idle the main looper, before asserting.
 * Keywords and contents carry System.nanoTime so that only the notes made in the test can match.
 * The trash test also counts the trash folder in the database itself, to show that nothing goes
 * until the dialog is confirmed.
 */
package com.lorsavex.android.activity;

import static com.lorsavex.android.Await.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsavex.android.R;
import com.lorsavex.android.greendao.DocumentEntityDao;
import com.lorsavex.android.model.DocumentEntity;
import com.lorsavex.android.storage.DatabaseManager;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * Search, the trash, the licences with their web page, and About.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesAndAboutTest {

    /**
     * Folder id of the trash: notes filed under it appear in TrashActivity and are what trashNotes
     * counts.
     */
    private static final long TRASH = Long.MAX_VALUE - 1;

    /**
     * Inserts one note into the given folder straight through DatabaseManager, before the screen
     * under test is built, so the screen's first query can already see it.
     */
    static void note(long folder, String content) {
        DocumentEntity note = new DocumentEntity(System.currentTimeMillis());
        note.setFolderId(folder);
        note.setContent(content);
        DatabaseManager.insertOrReplaceEntities(note);
    }

    /** The row at the position, laid out. */
    static View row(RecyclerView list, int position) {
        // Scrolling makes RecyclerView bind the row, and idling lets the layout pass run; without
        // both, findViewHolderForAdapterPosition can return null for a row off screen.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Collects every row's introduction text into a set, so the result order doesn't matter;
     * duplicates collapse, which is why item counts are checked through the adapter.
     */
    private static Set<String> shown(RecyclerView list) {
        Set<String> contents = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            contents.add(((TextView) row(list, i).findViewById(R.id.tv_introduction)).getText().toString());
        }
        return contents;
    }

    @Test
    public void searchListsTheNotesHoldingTheKeywordWithTheirCount() throws Exception {
        // A keyword no other note contains, so exactly two of the three notes below match.
        String keyword = "kw" + System.nanoTime();
        note(Long.MAX_VALUE, "first " + keyword);
        note(Long.MAX_VALUE - 2, keyword + " second");
        note(Long.MAX_VALUE, "another note");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText field = search.findViewById(R.id.et_keyword);
        RecyclerView list = search.findViewById(R.id.recycler_view);

        // An empty keyword lists nothing, even after a moment for a query to come back.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A plain sleep instead of until: the expected zero items already hold before any query
        // could come back, so only waiting shows that none arrives.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_empty).getVisibility());

        // The padded text " kw… " occurs in neither note, so two results prove the search trims
        // its input.
        field.setText(" " + keyword + " ");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(Set.of("first " + keyword, keyword + " second"), shown(list));
        // The floating line is count_tips formatted with the number of matches, here 2.
        assertEquals(search.getString(R.string.count_tips, 2),
                ((TextView) search.findViewById(R.id.tv_floating)).getText().toString());
    }

    @Test
    public void oneEnterPressSearchesOnceAndANewerKeywordReplacesTheResults() throws Exception {
        String keyword = "enter" + System.nanoTime();
        note(Long.MAX_VALUE, "banana " + keyword);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText field = search.findViewById(R.id.et_keyword);
        RecyclerView list = search.findViewById(R.id.recycler_view);
        field.setText(keyword);
        // A real key press, down then up, instead of onEditorAction; if both events started a
        // search, the single note would be listed twice.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        until(() -> list.getAdapter().getItemCount() > 0);
        // A second run would add its match too, a moment later.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // Still one row after the extra wait, so only one search ran.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(search.getString(R.string.count_tips, 1),
                ((TextView) search.findViewById(R.id.tv_floating)).getText().toString());

        // A second keyword set before the first search comes back: only its own matches stay.
        note(Long.MAX_VALUE, "cherry " + keyword);
        // Two searches fired back to back: banana matches only the first note, cherry only the new
        // one, so a set holding just the cherry note shows the older results were dropped, not
        // merged.
        field.setText("banana " + keyword);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        field.setText("cherry " + keyword);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until(() -> list.getAdapter().getItemCount() > 0);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Set.of("cherry " + keyword), shown(list));
    }

    @Test
    public void trashListsItsNotesAndClearsThemAfterConfirmation() throws Exception {
        String content = "binned " + System.nanoTime();
        note(TRASH, content + " 1");
        note(TRASH, content + " 2");
        TrashActivity trash = Robolectric.buildActivity(TrashActivity.class).setup().get();
        RecyclerView list = trash.findViewById(R.id.recycler_view);
        View clear = trash.findViewById(R.id.tv_clear);
        // Waits for the rows and for the clear button to show; >= and containsAll leave room for
        // other notes already in the trash.
        until(() -> list.getAdapter().getItemCount() >= 2 && clear.getVisibility() == View.VISIBLE);
        assertTrue(shown(list).containsAll(Set.of(content + " 1", content + " 2")));

        clear.performClick();
        // Tapping clear only opens the confirmation dialog; the notes are still there.
        assertFalse(trashNotes().isEmpty());
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        until(() -> list.getAdapter().getItemCount() == 0);
        assertTrue(trashNotes().isEmpty());
        assertEquals(View.VISIBLE, trash.findViewById(R.id.tv_empty).getVisibility());
    }

    /**
     * Reads the trash folder from the database, independent of what the screen lists.
     */
    private static java.util.List<?> trashNotes() {
        return DatabaseManager.query(DocumentEntity.class).where(DocumentEntityDao.Properties.folderId.eq(TRASH)).list();
    }

    @Test
    public void licenceRowOpensItsPageWhichRefreshesAndOpensElsewhere() {
        LicenseActivity licences = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        // Position 2 must remain the licence whose page and title are checked below. The click
        // only records the started intent, which then builds a new WebActivity.
        row(licences.findViewById(R.id.recycler_view), 2).performClick();
        Intent page = shadowOf(licences).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());

        // The recorded intent is passed on whole, so WebActivity gets whatever extras the licence
        // screen put in it.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        ShadowWebView view = shadowOf((WebView) web.findViewById(R.id.web_view));
        assertEquals("https://github.com/google/gson", view.getLastLoadedUrl());
        Toolbar toolbar = web.findViewById(R.id.toolbar);
        assertEquals("Gson", toolbar.getTitle().toString());
        // The toolbar's menu items.
        shadowOf(Looper.getMainLooper()).idle();
        // Idling lets the toolbar menu inflate before its items are triggered by id; refresh must
        // reach the WebView's reload exactly once.
        toolbar.getMenu().performIdentifierAction(R.id.action_refresh, 0);
        assertEquals(1, view.getReloadInvocations());
        toolbar.getMenu().performIdentifierAction(R.id.action_open_with, 0);
        Intent other = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals(Uri.parse("https://github.com/google/gson"), other.getData());

        // With no app to take the page, open-with stays on it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities(true), starting an ACTION_VIEW that nothing resolves fails; the
        // screen must handle that and not finish.
        toolbar.getMenu().performIdentifierAction(R.id.action_open_with, 0);
        assertFalse(web.isFinishing());
    }

    @Test
    public void aboutShowsVersionsAndDeviceIdWhichATapCopies() {
        Context app = RuntimeEnvironment.getApplication();
        // A known ANDROID_ID; the screen is expected to show the name-based UUID of its bytes,
        // built the same way on the next line.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        String id = UUID.nameUUIDFromBytes("a1b2c3".getBytes()).toString();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertTrue(((TextView) about.findViewById(R.id.tv_version)).getText().toString().contains("1.0.0"));
        assertTrue(((TextView) about.findViewById(R.id.tv_android)).getText().toString()
                .endsWith(Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")"));
        TextView identification = about.findViewById(R.id.tv_identification);
        assertTrue(identification.getText().toString().endsWith(id));

        // The tap copies the id alone, without the label that precedes it in the view, to the
        // clipboard.
        identification.performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(id, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
