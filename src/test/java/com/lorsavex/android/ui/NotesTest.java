/*
 * Robolectric tests that start the home screen, fill a notes tab with stored notes and drive its
 * list through touch, taps, the selection bar and dialogs. Each test then checks the row texts,
 * the count stored per folder, and which bars, messages and intents appear. Data must be stored
 * with note and folder before startWith, because startWith waits for the adapter to reach a fixed
 * count. act sends a one-note action through either the inline buttons or the row's operation
 * menu, as AppSettings says, so actOnNotes runs once under each setting. Rows are ordered by the
 * number given to note, highest first, unless a note is pinned.
 */
package com.lorsavex.android.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lorsavex.android.R;
import com.lorsavex.android.application.AppSettings;
import com.lorsavex.android.clipboard.ClipboardMonitor;
import com.lorsavex.android.util.LineSeparators;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The list of a notes tab and the actions on one note. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest extends HomeTestBase {

    /**
     * Starts the screen, takes the first tab and waits until its adapter holds count rows, so
     * every note must already be stored when this is called.
     */
    private NoteFragment startWith(int count) {
        start();
        NoteFragment notes = tab(0);
        waitUntil(() -> notes(notes).getItemCount() == count);
        return notes;
    }

    /** Through the inline buttons or the operation menu, as the setting says. */
    private void act(NoteFragment notes, int position, int button, int menuItem) {
        View row = row(list(notes.getView()), position);
        // The menu button is shown only when the setting keeps the menu, so a row built for the
        // wrong setting fails here before any click.
        assertEquals(AppSettings.isHideActionMenu(), row.findViewById(R.id.button_menu).getVisibility() != View.VISIBLE);
        if (AppSettings.isHideActionMenu()) {
            click(row, button);
        } else {
            click(row, R.id.button_menu);
            // The menu opens as a dialog, and its row is found by the item's label text.
            row(list(dialog()), string(menuItem)).performClick();
        }
    }

    @Test
    public void tenNotesToAPageWithTheirCountAndPullToRefresh() {
        // With 25 notes the pages hold 10, 10 and 5 rows, and the first page starts at n25 because
        // the highest number comes first.
        for (int i = 1; i <= 25; i++) {
            note(NOTES, "n" + i, i);
        }
        NoteFragment notes = startWith(10);
        assertEquals("n25", texts(notes).get(0));
        TextView tip = notes.getView().findViewById(R.id.tv_floating);
        // The floating tip gives the total stored, 25, not the 10 rows that are loaded.
        waitUntil(() -> "25 in total".contentEquals(tip.getText()));

        note(NOTES, "n26", 26);
        SwipeRefreshLayout refresh = notes.getView().findViewById(R.id.refresh_Layout);
        long time = SystemClock.uptimeMillis();
        // One down at y 0, moves every 20 pixels and an up at 600, which makes 31 events and a
        // drag long enough to start the refresh.
        for (int y = 0; y <= 600; y += 20) {
            int action = y == 0 ? MotionEvent.ACTION_DOWN : y == 600 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            refresh.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 100, y, 0));
        }
        assertTrue(refresh.isRefreshing());
        // The spinner calls its listener when its animation ends, which Robolectric does not draw.
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        // Refresh reloads only the first page: there are still 10 rows, now headed by n26.
        waitUntil(() -> notes(notes).getItemCount() == 10 && "n26".equals(texts(notes).get(0)));
        assertFalse(refresh.isRefreshing());
        waitUntil(() -> "26 in total".contentEquals(tip.getText()));

        // Scrolling far past the end loads the next page; with 26 notes, rows 0 to 19 run from n26
        // down to n7.
        list(notes.getView()).smoothScrollBy(0, 100000);
        waitUntil(() -> notes(notes).getItemCount() == 20);
        assertEquals("n7", texts(notes).get(19));
    }

    @Test
    public void longPressSelectsAndTheBarChecksAllMovesDeletesAndCloses() {
        folder(1000L, "Work", false);
        note(NOTES, "a", 1);
        note(NOTES, "b", 2);
        note(NOTES, "c", 3);
        NoteFragment notes = startWith(3);
        View root = notes.getView();
        RecyclerView list = list(root);
        View bar = root.findViewById(R.id.layout_action);
        TextView selected = root.findViewById(R.id.tv_count);

        row(list, 0).performLongClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        View second = row(list, 1);
        second.performClick();
        // Tapped and long-pressed again before the list is laid out anew: no position, dropped.
        second.performClick();
        second.performLongClick();
        assertEquals("1", selected.getText().toString());
        // Check all selects every loaded note, which is 3 here.
        click(root, R.id.tv_check_all);
        assertEquals("3", selected.getText().toString());
        click(root, R.id.tv_close);
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(notes(notes).isSelectionMode());

        // As the counts show, the long press only opens selection mode and the tap selects the
        // row, so row 0 (c) is what gets moved.
        row(list, 0).performLongClick();
        row(list, 0).performClick();
        click(root, R.id.tv_move);
        row(list(dialog()), "Work").performClick();
        // Waits until c is stored in folder 1000 and the bar has closed before it reads the rows.
        waitUntil(() -> count(1000L, "c") == 1 && bar.getVisibility() == View.GONE);
        assertEquals(asList("b", "a"), texts(notes));

        row(list, 1).performLongClick();
        row(list, 1).performClick();
        click(root, R.id.tv_delete);
        // Outside the trash, delete sends the note to TRASH at once and shows no confirm dialog.
        assertEquals(1, count(TRASH, "a"));
        assertEquals(asList("b"), texts(notes));
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void inlineButtonsActOnANote() {
        // The setting is made before startWith, so the rows are built with inline buttons.
        AppSettings.setHideActionMenu(true);
        actOnNotes();
    }

    @Test
    public void operationMenuActsOnANote() {
        actOnNotes();
    }

    private void actOnNotes() {
        folder(1000L, "Work", false);
        for (String text : asList("a", "b", "c", "d", "e")) {
            // The char widens to an int, so a to e get 97 to 101 and e is the top row.
            note(NOTES, text, text.charAt(0));
        }
        NoteFragment notes = startWith(5);

        act(notes, 0, R.id.button_copy, R.string.copy);
        ClipboardManager clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        assertEquals("e", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(string(R.string.copied), snackbar(notes.getView()));
        // Copying pauses the clipboard monitor for a second; it was off and stays off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(ClipboardMonitor.getInstance().isEnabled());
        act(notes, 0, R.id.button_share, R.string.share);
        Intent shared = chosen();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("e", shared.getStringExtra(Intent.EXTRA_TEXT));
        act(notes, 0, R.id.button_search, R.string.search);
        Intent search = chosen();
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        assertEquals("e", search.getStringExtra(SearchManager.QUERY));

        // Pinning row 4 (a) puts it at the top, ahead of the higher numbers.
        act(notes, 4, R.id.button_sticky_post, R.string.sticky_post);
        assertEquals(asList("a", "e", "d", "c", "b"), texts(notes));
        // Collecting moves a out of this tab into FAVORITES, so row 0 is e for the move that
        // follows, as the list d, c, b then shows.
        act(notes, 0, R.id.button_collect, R.string.collect);
        assertEquals(1, count(FAVORITES, "a"));
        act(notes, 0, R.id.button_move, R.string.move);
        row(list(dialog()), "Work").performClick();
        waitUntil(() -> count(1000L, "e") == 1 && texts(notes).equals(asList("d", "c", "b")));

        act(notes, 0, R.id.button_merge, R.string.merge);
        Dialog merge = dialog();
        // Row 0 is the note being merged itself, so the merge is refused, the dialog stays open
        // and a snackbar explains why.
        row(list(merge), 0).performClick();
        click(merge, R.id.button_positive);
        assertTrue(merge.isShowing());
        assertEquals(string(R.string.can_not_merge_with_yourself), snackbar(merge.getWindow().getDecorView()));
        row(list(merge), 1).performClick();
        click(merge, R.id.button_positive);
        assertFalse(merge.isShowing());
        // The chosen note's text comes first, then the merged note's, joined by the line
        // separator; d no longer exists on its own.
        String merged = "c" + LineSeparators.lineSeparator + "d";
        assertEquals(asList(merged, "b"), texts(notes));
        assertEquals(1, count(NOTES, merged));
        assertEquals(0, count(NOTES, "d"));

        // Row 1 is now b, and here it goes straight to TRASH.
        act(notes, 1, R.id.button_delete, R.string.delete);
        assertEquals(1, count(TRASH, "b"));
        assertEquals(asList(merged), texts(notes));
    }

    @Test
    public void inTheTrashDeleteIsForGoodAfterConfirmation() {
        note(TRASH, "old", 1);
        start();
        // The fixed folders are listed in the drawer fragment; idle lets the Trash tab be added as
        // tab 1 before it is read.
        View drawer = home.getSupportFragmentManager().findFragmentById(R.id.fl_folder).getView();
        row(drawer.findViewById(R.id.recycler_fixed), "Trash").performClick();
        idle();
        NoteFragment trash = tab(1);
        waitUntil(() -> notes(trash).getItemCount() == 1);

        // In the trash the same action asks first, and the note stays stored until the positive
        // button is tapped.
        act(trash, 0, R.id.button_delete, R.string.delete);
        Dialog confirm = dialog();
        assertTrue(confirm.isShowing());
        assertEquals(1, count(TRASH, "old"));
        click(confirm, R.id.button_positive);
        assertEquals(0, count(TRASH, null));
        // With the last note gone, the empty view is shown.
        assertEquals(View.VISIBLE, trash.getView().findViewById(R.id.tv_empty).getVisibility());
        assertEquals(string(R.string.deleted), snackbar(trash.getView()));
    }
}
