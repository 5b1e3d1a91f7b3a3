/*
 * Holds the shared setup and helpers for the home screen tests. emptyDatabase runs around every
 * test, start builds HomeActivity into home, and the view helpers find tabs, lists, rows, dialogs,
 * snackbars and popup menus by id or by shown text. Main-looper time is advanced by hand with
 * idle, and waitUntil repeats idle with short real sleeps so that work finishing on other threads
 * can post its result. The data helpers write to DatabaseManager directly and count rows there, so
 * tests can compare what the screen shows with what is stored.
 */
package com.lorsavex.android.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsavex.android.R;
import com.lorsavex.android.activity.HomeActivity;
import com.lorsavex.android.adapter.DocumentAdapter;
import com.lorsavex.android.base.TabPagerAdapter;
import com.lorsavex.android.clipboard.ClipboardMonitor;
import com.lorsavex.android.greendao.DocumentEntityDao;
import com.lorsavex.android.greendao.FolderEntityDao;
import com.lorsavex.android.model.DocumentEntity;
import com.lorsavex.android.model.FolderEntity;
import com.lorsavex.android.storage.DatabaseManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the home screen and reaches its tabs, lists, dialogs and popup menus as a user does. The
 * database stays open across tests, so it is emptied before and after each one.
 */
abstract class HomeTestBase {
    /**
     * Built-in folder ids count down from Long.MAX_VALUE: Notes, then Trash at minus 1, Favorites
     * at minus 2 and Conversation at minus 4.
     */
    static final long NOTES = Long.MAX_VALUE, TRASH = NOTES - 1, FAVORITES = NOTES - 2, CONVERSATION = NOTES - 4;

    /**
     * Set by start, and replaced by tests whose activity is recreated.
     */
    HomeActivity home;

    @Before
    @After
    public void emptyDatabase() {
        // Every note is deleted but only folders marked deletable are removed. Disabling the
        // monitor keeps a clipboard tab's state from reaching the next test.
        DatabaseManager.deleteNotes(DatabaseManager.query(DocumentEntity.class).list());
        for (Object folder : folders(FolderEntityDao.Properties.deletable.eq(true))) {
            DatabaseManager.deleteEntities((FolderEntity) folder);
        }
        ClipboardMonitor.getInstance().setEnabled(false);
    }

    void start() {
        // setup takes the activity through to resumed, and idle then runs the work it has posted.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
    }

    /** Runs the main looper through one frame, as the screen would draw it. */
    static void idle() {
        // 20 ms of looper time runs the posted and delayed messages that fall due in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Lets time pass on the main looper until the background work shows its result. */
    static void waitUntil(BooleanSupplier done) {
        // Allows up to 2000 rounds, each of 20 ms looper time and 5 ms real sleep, so a test fails
        // after roughly 10 s of wall time.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 2000);
            idle();
            LockSupport.parkNanos(5_000_000L);
        }
    }

    static void note(long folder, String text, long time) {
        // Notes are written directly, with no screen involved.
        DocumentEntity note = new DocumentEntity(time);
        note.setFolderId(folder);
        note.setContent(text);
        note.setUpdatedAt(time);
        DatabaseManager.insertOrReplaceEntities(note);
    }

    static void folder(long id, String name, boolean pinned) {
        FolderEntity folder = new FolderEntity(id);
        folder.setName(name);
        folder.setPinned(pinned);
        // Every test folder is hidden, whether pinned or not.
        folder.setHidden(true);
        DatabaseManager.insertOrReplaceEntities(folder);
    }

    static List<?> folders(WhereCondition condition) {
        return DatabaseManager.query(FolderEntity.class).where(condition).list();
    }

    /** Counts the folder's notes (with the text, if given) in the database itself. */
    static long count(long folder, String text) {
        // Conditions added by where are combined, so a text narrows the folder's count.
        QueryBuilder<?> query = DatabaseManager.query(DocumentEntity.class)
                .where(DocumentEntityDao.Properties.folderId.eq(folder));
        if (text != null) {
            query.where(DocumentEntityDao.Properties.content.eq(text));
        }
        return query.buildCount().count();
    }

    ViewPager pager() {
        return home.findViewById(R.id.view_pager);
    }

    TabPagerAdapter tabs() {
        return (TabPagerAdapter) pager().getAdapter();
    }

    NoteFragment tab(int position) {
        // Returns the fragment that the pager's adapter holds for that position.
        return tabs().getFragment(position);
    }

    List<String> tabTitles() {
        // Titles are read from every TabLayout inside the toolbar, in tab order.
        ViewGroup toolbar = home.findViewById(R.id.toolbar);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TabLayout) {
                TabLayout tabLayout = (TabLayout) toolbar.getChildAt(i);
                for (int t = 0; t < tabLayout.getTabCount(); t++) {
                    titles.add(tabLayout.getTabAt(t).getText().toString());
                }
            }
        }
        return titles;
    }

    /** The options menu's item as the toolbar shows it now. */
    MenuItem menuItem(int itemId) {
        // The menu is rebuilt first so that an item's visibility matches the current tab.
        home.invalidateOptionsMenu();
        idle();
        return ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(itemId);
    }

    void menu(int itemId) {
        // Calls the handler directly with the item rather than clicking its view.
        home.onOptionsItemSelected(menuItem(itemId));
        idle();
    }

    static RecyclerView list(View root) {
        return root.findViewById(R.id.recycler_view);
    }

    static RecyclerView list(Dialog dialog) {
        // A dialog has its own window, so its views are searched from that window's decor view.
        return list(dialog.getWindow().getDecorView());
    }

    static DocumentAdapter notes(NoteFragment fragment) {
        return (DocumentAdapter) list(fragment.getView()).getAdapter();
    }

    /** The contents of the list's notes, top to bottom. */
    static List<String> texts(NoteFragment fragment) {
        List<String> texts = new ArrayList<>();
        for (DocumentEntity note : notes(fragment).getItems()) {
            texts.add(note.getContent());
        }
        return texts;
    }

    static View row(RecyclerView list, int position) {
        // Scrolls first because a RecyclerView binds only rows near the screen, then waits for the
        // holder.
        list.scrollToPosition(position);
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The row whose tv_name holds the name, as in menus and folder lists, once it is shown. */
    static View row(RecyclerView list, String name) {
        View[] row = new View[1];
        waitUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(R.id.tv_name);
                // Every child is scanned on each try, and if several rows match, the last one is
                // returned.
                row[0] = name.contentEquals(text.getText()) ? list.getChildAt(i) : row[0];
            }
            return row[0] != null;
        });
        return row[0];
    }

    @SuppressWarnings("unchecked")
    static <T extends Dialog> T dialog() {
        // Returns the dialog shown most recently, cast to the type the caller expects.
        return (T) ShadowDialog.getLatestDialog();
    }

    static void click(View root, int id) {
        // The id must exist under root; a view that is not found makes the click throw
        // NullPointerException.
        root.findViewById(id).performClick();
        idle();
    }

    static void click(Dialog dialog, int id) {
        click(dialog.getWindow().getDecorView(), id);
    }

    /** The text of the last snackbar shown under root, or null. */
    static String snackbar(View root) {
        idle();
        return snackbarText(root);
    }

    private static String snackbarText(View view) {
        // Searches depth first for snackbar_text; with several snackbars, the last one found in
        // child order is returned.
        if (view.getId() == R.id.snackbar_text) {
            return ((TextView) view).getText().toString();
        }
        String text = null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String found = snackbarText(((ViewGroup) view).getChildAt(i));
            text = found == null ? text : found;
        }
        return text;
    }

    /** The titles of the popup menu last shown. */
    static List<String> popupTitles() {
        // The latest popup window's content is a ListView whose adapter items are the menu's
        // items.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            titles.add(menu.getAdapter().getItem(i).toString());
        }
        return titles;
    }

    static void pickPopup(int title) {
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The item is found by the text of its string resource.
        menu.performItemClick(null, popupTitles().indexOf(string(title)), 0);
        idle();
    }

    /** The intent last handed to the system chooser. */
    static Intent chosen() {
        // Reads the wrapped intent from the chooser intent's EXTRA_INTENT; each call takes the
        // next started activity off the shadow's queue.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
