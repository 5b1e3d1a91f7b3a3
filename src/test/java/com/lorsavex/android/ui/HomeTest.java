/*
 * Drives HomeActivity through the helpers of HomeTestBase. It covers tabs made from pinned
 * folders, the options menu's folder creation, tab closing and layout switch, the drawer's
 * switches for built-in tabs and its per-folder popup menu, night mode, and the conversation tab.
 * Each test inserts its own folders and notes, starts the screen, acts on views as a user would,
 * and then checks the tab titles, the drawer's lists and the database. Work that ends off the main
 * thread is awaited with waitUntil, because a single idle is not enough.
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
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsavex.android.R;
import com.lorsavex.android.activity.HomeActivity;
import com.lorsavex.android.application.AppSettings;
import com.lorsavex.android.application.BaseApplication;
import com.lorsavex.android.application.DefaultData;
import com.lorsavex.android.clipboard.ClipboardMonitor;
import com.lorsavex.android.greendao.FolderEntityDao;
import com.lorsavex.android.service.ClipboardService;
import com.lorsavex.android.time.DateFormatter;
import com.lorsavex.android.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The home screen: its tabs, its options menu, the drawer and the conversation tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends HomeTestBase {

    /**
     * The drawer is the fragment in fl_folder, and its view is looked up on every call.
     */
    private View drawer() {
        return home.getSupportFragmentManager().findFragmentById(R.id.fl_folder).getView();
    }

    /** Flips the switch of a built-in folder in the drawer. */
    private void flip(String folder) {
        // recycler_fixed lists the built-in folders; the row is found by its shown name.
        click(row(drawer().findViewById(R.id.recycler_fixed), folder), R.id.switch_state);
    }

    private List<String> folderNames() {
        RecyclerView folders = list(drawer());
        // Waits until every item has a row, so the names are read as the full list in the order it
        // is shown.
        waitUntil(() -> folders.getChildCount() == folders.getAdapter().getItemCount());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < folders.getChildCount(); i++) {
            names.add(((TextView) folders.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    private void folderMenu(String folder, int item) {
        // Opens the row's popup through button_menu, then picks the item by its title.
        click(row(list(drawer()), folder), R.id.button_menu);
        pickPopup(item);
    }

    private void assertLayouts(Class<?> type) {
        // Expects exactly the two tabs the callers set up, then checks the layout manager of each
        // tab's list.
        assertEquals(2, tabs().getCount());
        for (NoteFragment fragment : tabs().getFragments()) {
            assertTrue(type.isInstance(list(fragment.getView()).getLayoutManager()));
        }
    }

    @Test
    public void pinnedFoldersAreTheTabsNotesFirst() {
        // Work is pinned and Loose is not, so only Work gets a tab.
        folder(1000L, "Work", true);
        folder(2000L, "Loose", false);
        // key_favorites makes the Favorites folder a tab, and populate makes sure the built-in
        // folders exist.
        PrefsHelper.putBoolean("key_favorites", true);
        DefaultData.populate(RuntimeEnvironment.getApplication());
        start();
        // Notes comes first, then the built-in tab, then the pinned user folders, and the first
        // tab is selected.
        assertEquals(asList("Notes", "Favorites", "Work"), tabTitles());
        assertEquals(0, pager().getCurrentItem());
    }

    @Test
    public void menuCreatesAFolderTabAndClosesTabsThatAreNotPinned() {
        start();
        menu(R.id.action_create_folder);
        Dialog dialog = dialog();
        // Confirming with an empty name keeps the dialog open and shows a snackbar on the screen's
        // content.
        click(dialog, R.id.button_positive);
        assertTrue(dialog.isShowing());
        assertEquals(string(R.string.directory_name_is_empty), snackbar(home.findViewById(android.R.id.content)));

        ((EditText) dialog.findViewById(R.id.et_content)).setText(" Ideas ");
        // The spaces around " Ideas " are trimmed, as both the tab title and the single stored
        // name show.
        click(dialog, R.id.button_positive);
        assertFalse(dialog.isShowing());
        assertEquals(asList("Notes", "Ideas"), tabTitles());
        // The new folder's tab is selected at once.
        assertEquals(1, pager().getCurrentItem());
        assertEquals(1, folders(FolderEntityDao.Properties.name.eq("Ideas")).size());

        // The close action shows only while a tab that is not pinned is open.
        assertTrue(menuItem(R.id.action_close).isVisible());
        menu(R.id.action_close);
        assertEquals(asList("Notes"), tabTitles());
        assertFalse(menuItem(R.id.action_close).isVisible());
    }

    @Test
    public void menuSwitchesEveryTabBetweenListAndGrid() {
        folder(1000L, "Work", true);
        start();
        // The list starts as a grid, and each action_change flips every tab together.
        assertLayouts(StaggeredGridLayoutManager.class);
        menu(R.id.action_change);
        assertLayouts(LinearLayoutManager.class);
        menu(R.id.action_change);
        assertLayouts(StaggeredGridLayoutManager.class);
    }

    @Test
    public void drawerSwitchesOpenAndCloseTheBuiltInTabs() {
        start();
        // The switch shows the tab and stores key_favorites.
        flip("Favorites");
        assertEquals(asList("Notes", "Favorites"), tabTitles());
        assertTrue(PrefsHelper.getBoolean("key_favorites", false));
        flip("Favorites");
        assertEquals(asList("Notes"), tabTitles());

        // The monitor's private listener list is read by reflection, so the test can count the
        // listeners that the clipboard tab adds.
        List<?> listeners = ReflectionHelpers.getField(ClipboardMonitor.getInstance(), "listeners");
        int before = listeners.size();
        flip("Clipboard");
        // Turning the clipboard on makes a CachedViewFragment tab, enables the monitor and starts
        // ClipboardService.
        assertTrue(tab(1) instanceof CachedViewFragment);
        assertTrue(ClipboardMonitor.getInstance().isEnabled());
        assertEquals(ClipboardService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService().getComponent().getClassName());
        // The tab's view built again keeps one clipboard listener, which goes with the tab.
        home.getSupportFragmentManager().beginTransaction().detach(tab(1)).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(tab(1)).commitNow();
        // Detaching and attaching rebuild the view but still leave one added listener, not two.
        assertEquals(before + 1, listeners.size());
        flip("Clipboard");
        assertEquals(asList("Notes"), tabTitles());
        // Turning it off removes the tab and its listener, disables the monitor and stops the
        // service.
        assertEquals(before, listeners.size());
        assertFalse(ClipboardMonitor.getInstance().isEnabled());
        assertEquals(ClipboardService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void drawerButtonCreatesAFolder() {
        start();
        // The drawer's own create button opens the same name dialog, with its snackbar shown on
        // the drawer.
        click(drawer(), R.id.fab_create_folder);
        Dialog dialog = dialog();
        click(dialog, R.id.button_positive);
        assertTrue(dialog.isShowing());
        assertEquals(string(R.string.directory_name_is_empty), snackbar(drawer()));

        ((EditText) dialog.findViewById(R.id.et_content)).setText("Trips");
        // With switch_stay clicked before confirming, the created folder opens as a tab.
        click(dialog, R.id.switch_stay);
        click(dialog, R.id.button_positive);
        assertFalse(dialog.isShowing());
        assertEquals(asList("Notes", "Trips"), tabTitles());
        // button_folder shows the list of user folders, where Trips is the only one.
        click(drawer(), R.id.button_folder);
        assertEquals(asList("Trips"), folderNames());
    }

    @Test
    public void drawerFolderMenuOpensInformsRenamesMovesClearsAndDeletes() {
        folder(1000L, "A", false);
        folder(2000L, "B", false);
        // A's drawer row (2) differs from its tab's position (1).
        folder(3000L, "C", false);
        // A holds notes a1 and a2 and B holds b1, with times 1 to 3.
        note(1000L, "a1", 1);
        note(1000L, "a2", 2);
        note(2000L, "b1", 3);
        start();
        // The Trash menu has only open, information and clear, with no rename, move or delete.
        click(row(drawer().findViewById(R.id.recycler_fixed), "Trash"), R.id.button_menu);
        assertEquals(asList(string(R.string.action_open), string(R.string.information), string(R.string.clear)),
                popupTitles());
        click(drawer(), R.id.button_folder);
        // User folders are listed in reverse order of their ids and their insertion, C first.
        assertEquals(asList("C", "B", "A"), folderNames());

        // Opening A adds its tab at position 1.
        folderMenu("A", R.string.action_open);
        assertEquals(asList("Notes", "A"), tabTitles());
        pager().setCurrentItem(0);
        // Opening it again adds no second tab and only selects the existing one.
        folderMenu("A", R.string.action_open);
        assertEquals(asList("Notes", "A"), tabTitles());
        assertEquals(1, pager().getCurrentItem());

        folderMenu("A", R.string.information);
        Dialog information = dialog();
        // The count shown is A's two notes.
        assertEquals("2", ((TextView) information.findViewById(R.id.tv_count)).getText().toString());
        assertEquals(DateFormatter.formatDate(1000L),
                ((TextView) information.findViewById(R.id.tv_create)).getText().toString());
        information.dismiss();

        folderMenu("A", R.string.rename);
        Dialog rename = dialog();
        EditText name = rename.findViewById(R.id.et_content);
        assertEquals("A", name.getText().toString());
        // A blank name is refused just as an empty one is.
        name.setText(" ");
        click(rename, R.id.button_positive);
        assertTrue(rename.isShowing());
        assertEquals(string(R.string.directory_name_is_empty), snackbar(drawer()));
        name.setText("Alpha");
        click(rename, R.id.button_positive);
        assertFalse(rename.isShowing());
        assertEquals(asList("C", "B", "Alpha"), folderNames());
        // The rename reaches both the drawer row and the open tab's title.
        assertEquals(asList("Notes", "Alpha"), tabTitles());

        folderMenu("Alpha", R.string.action_move_up);
        // Two clicks on button_folder bring the list back before it is read again.
        click(drawer(), R.id.button_folder);
        click(drawer(), R.id.button_folder);
        // Move up swaps Alpha with B, and move down puts it back.
        assertEquals(asList("C", "Alpha", "B"), folderNames());
        folderMenu("Alpha", R.string.action_move_down);
        assertEquals(asList("C", "B", "Alpha"), folderNames());

        // Clearing B moves b1 to Trash instead of deleting it, and the wait covers the background
        // write.
        folderMenu("B", R.string.clear);
        click(dialog(), R.id.button_positive);
        waitUntil(() -> count(TRASH, "b1") == 1);
        assertEquals(0, count(2000L, null));

        folderMenu("Alpha", R.string.delete);
        click(dialog(), R.id.button_positive);
        // The tab closes last, on the main thread, once the notes and the folder are written.
        waitUntil(() -> tabTitles().equals(asList("Notes")));
        // Deleting the folder trashes A's two notes, so Trash holds three, and removes the folder
        // row itself.
        assertEquals(3, count(TRASH, null));
        assertEquals(asList("C", "B"), folderNames());
        assertTrue(folders(FolderEntityDao.Properties.id.eq(1000L)).isEmpty());
    }

    @Test
    public void nightModeSwitchesTheTheme() {
        start();
        // Switches night mode on, then off; each switch recreates the activity and destroys the
        // old one.
        for (boolean night : new boolean[] {true, false}) {
            HomeActivity before = home;
            click(home.getWindow().getDecorView(), R.id.switch_night);
            assertEquals(night, AppSettings.isNightMode());
            assertEquals(night ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO,
                    AppCompatDelegate.getDefaultNightMode());
            waitUntil(() -> before.isDestroyed());
            // home must point at the recreated activity, the first one the application tracks,
            // before the next round or the color check.
            home = (HomeActivity) BaseApplication.getInstance().getActivities().get(0);
            // The folder bar's color shows which theme is in use.
            assertEquals(home.getResources().getColor(night ? R.color.gray_333333 : R.color.colorPrimary),
                    ((ColorDrawable) home.findViewById(R.id.bar_folder).getBackground()).getColor());
        }
    }

    @Test
    public void conversationTabSendsTextAndALongPressOffersItsActions() {
        // key_conversation turns the conversation tab on, and populate makes its built-in folder.
        PrefsHelper.putBoolean("key_conversation", true);
        DefaultData.populate(RuntimeEnvironment.getApplication());
        note(CONVERSATION, "earlier", 1);
        start();
        assertEquals(asList("Notes", string(R.string.conversation_note)), tabTitles());
        pager().setCurrentItem(1);
        // The layout switch is hidden while the conversation tab is shown.
        assertFalse(menuItem(R.id.action_change).isVisible());
        NoteFragment chat = tab(1);
        View root = chat.getView();
        // The tab loads "earlier" off the main thread, hence the wait.
        waitUntil(() -> texts(chat).equals(asList("earlier")));

        click(root, R.id.iv_microphone);
        assertEquals(string(R.string.support_next_version), snackbar(root));

        EditText input = root.findViewById(R.id.et_content);
        click(root, R.id.button_send); // nothing to send yet
        input.setText("hello");
        click(root, R.id.button_send);
        // Sent text is added at the bottom and stored in the conversation folder, and the input is
        // cleared.
        assertEquals(asList("earlier", "hello"), texts(chat));
        assertEquals(1, count(CONVERSATION, "hello"));
        assertEquals("", input.getText().toString());

        // A long press on a row's bubble, then a pick from its menu.
        BiConsumer<Integer, Integer> pick = (position, title) -> {
            // Each pick repeats the long press on the row's bubble before it chooses an item.
            row(list(root), position).findViewById(R.id.card_view).performLongClick();
            pickPopup(title);
        };
        // The bubble's menu offers copy, collect, share, search and delete, in that order.
        row(list(root), 1).findViewById(R.id.card_view).performLongClick();
        assertEquals(asList(string(R.string.copy), string(R.string.collect), string(R.string.share),
                string(R.string.search), string(R.string.delete)), popupTitles());
        pickPopup(R.string.copy);
        ClipboardManager clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(string(R.string.copied), snackbar(root));
        pick.accept(1, R.string.share);
        // Share and search each hand the text to the system chooser inside an intent.
        assertEquals("hello", chosen().getStringExtra(Intent.EXTRA_TEXT));
        pick.accept(1, R.string.search);
        assertEquals("hello", chosen().getStringExtra(SearchManager.QUERY));
        pick.accept(1, R.string.collect);
        assertEquals(1, count(FAVORITES, "hello"));
        // Deleting row 0 moves "earlier" to Trash.
        pick.accept(0, R.string.delete);
        assertEquals(1, count(TRASH, "earlier"));
        assertEquals(asList(), texts(chat));
    }
}
