/*
 * Drives the note editor the way a user reaches it. Each test seeds notes in a fresh pinned
 * folder, opens home on that folder's tab, builds EditActivity from the intent the tab recorded,
 * and hands the editor's result back to home by hand. Every intent passed between activities is
 * copied through a Parcel, as on a device. Rows are looked up only once the list has loaded and
 * been laid out, and menu items are picked only when visible. Database rows are told apart by id,
 * so teardown removes only what the test added.
 */
package com.lorsavex.android.activity;

import static com.lorsavex.android.Await.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorsavex.android.R;
import com.lorsavex.android.application.AppSettings;
import com.lorsavex.android.base.BaseAdapter;
import com.lorsavex.android.base.TabPagerAdapter;
import com.lorsavex.android.clipboard.ClipboardNotifier;
import com.lorsavex.android.dialog.SaveAsDialog;
import com.lorsavex.android.greendao.DocumentEntityDao;
import com.lorsavex.android.greendao.HistoryEntityDao;
import com.lorsavex.android.model.DocumentEntity;
import com.lorsavex.android.model.FolderEntity;
import com.lorsavex.android.model.HistoryEntity;
import com.lorsavex.android.storage.DatabaseManager;
import com.lorsavex.android.storage.FileUtils;
import com.lorsavex.android.ui.NoteFragment;
import com.lorsavex.android.util.PrefsHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.greenrobot.greendao.Property;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/**
 * The note editor as the app reaches it: from a folder tab of the home screen (its add button or a
 * tapped note), with the result handed back to that tab.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class EditActivityTest {

    /**
     * Id of the trash folder: the delete test finds the deleted note stored under this folder id.
     */
    private static final long TRASH = Long.MAX_VALUE - 1;
    /**
     * Id of the folder holding clipboard notes, as the last test stores them.
     */
    private static final long CLIPBOARD = Long.MAX_VALUE - 3;

    private long folderId;
    /**
     * Highest note id before the test. tearDown deletes every note with a greater id.
     */
    private long lastNote;
    private long lastHistory;
    private HomeActivity home;
    private NoteFragment tab;
    /** The intents the tab last started the editor with, and the editor the history with. */
    private Intent request;
    /**
     * Kept so each result can be handed back under the intent that asked for it.
     */
    private Intent historyRequest;

    /**
     * A pinned folder of its own for each test, so its tab lists only the test's notes. The
     * database stays open from test to test, so the folder and the rows the test adds go again
     * afterwards.
     */
    @Before
    public void setUp() {
        // Ids are read before anything is added, so every row created during the test gets a
        // greater id. For example, if the newest note has id 1000, a note stored during the test
        // with id 1005 is removed in tearDown.
        lastNote = lastId(DocumentEntity.class, DocumentEntityDao.Properties.id);
        lastHistory = lastId(HistoryEntity.class, HistoryEntityDao.Properties.id);
        // A nanoTime id keeps this folder apart from any other test's folder.
        folderId = System.nanoTime();
        FolderEntity folder = new FolderEntity(folderId);
        folder.setName("Test");
        folder.setPinned(true);
        DatabaseManager.insertOrReplaceEntities(folder);
    }

    @After
    public void tearDown() {
        // Deletes the folder and all note and history rows added after setUp's marks.
        DatabaseManager.deleteEntities(new FolderEntity(folderId));
        DatabaseManager.deleteNotes(DatabaseManager.query(DocumentEntity.class)
                .where(DocumentEntityDao.Properties.id.gt(lastNote)).list());
        DatabaseManager.deleteHistories(DatabaseManager.query(HistoryEntity.class)
                .where(HistoryEntityDao.Properties.id.gt(lastHistory)).list());
    }

    private static long lastId(Class<? extends DocumentEntity> type, Property id) {
        List<DocumentEntity> last = DatabaseManager.query(type).orderDesc(id).limit(1).list();
        // An empty table gives 0, so every row added later counts as new.
        return last.isEmpty() ? 0 : last.get(0).getEntityId();
    }

    /** What a device does to extras between activities: a copy, not the same objects. */
    static Intent parcel(Intent intent) {
        // An editor that set no result has a null result intent, and that passes through
        // unchanged.
        if (null == intent) {
            return null;
        }
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        // The read position is rewound to the start of the written data before the copy is read
        // back.
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        // Returns the parcel to the pool once the copy exists.
        p.recycle();
        return copy;
    }

    private DocumentEntity store(String text) {
        // The current time in milliseconds serves as the note's id.
        DocumentEntity note = new DocumentEntity(System.currentTimeMillis());
        note.setFolderId(folderId);
        note.setContent(text);
        DatabaseManager.insertOrReplaceEntities(note);
        return note;
    }

    /** Rows stored with this text in this folder. */
    static long stored(String text, long folder) {
        return DatabaseManager.query(DocumentEntity.class)
                .where(DocumentEntityDao.Properties.content.eq(text),
                        DocumentEntityDao.Properties.folderId.eq(folder))
                .buildCount().count();
    }

    private long inFolder() {
        return DatabaseManager.query(DocumentEntity.class)
                .where(DocumentEntityDao.Properties.folderId.eq(folderId)).buildCount().count();
    }

    /** Starts the home screen and selects the test folder's tab. */
    private void openHome() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.view_pager);
        TabPagerAdapter tabs = (TabPagerAdapter) pager.getAdapter();
        // The pager's position of the test folder's tab.
        int position = tabs.indexOfId(folderId);
        // false switches tabs without the smooth scroll, so no animation has to run.
        pager.setCurrentItem(position, false);
        tab = tabs.getFragment(position);
        // The fragment gets its view only after the pager has run, so the wait ensures
        // tab.getView() is set.
        until(() -> null != tab.getView());
    }

    private List<DocumentEntity> items() {
        RecyclerView list = tab.getView().findViewById(R.id.recycler_view);
        return ((BaseAdapter<DocumentEntity>) list.getAdapter()).getItems();
    }

    /** The row of the list showing this text, once the list has laid it out. */
    static View row(RecyclerView list, String text) {
        List<DocumentEntity> items = ((BaseAdapter<DocumentEntity>) list.getAdapter()).getItems();
        until(() -> items.stream().anyMatch(d -> text.equals(d.getContent())));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < items.size(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (text.equals(((TextView) row.findViewById(R.id.tv_introduction)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private View row(String text) {
        return row(tab.getView().findViewById(R.id.recycler_view), text);
    }

    private EditActivity startEditor() {
        // The tab starts the editor for a result. The shadow records that start, and the request
        // is kept for close to answer.
        IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(EditActivity.class.getName(), started.intent.getComponent().getClassName());
        request = started.intent;
        return Robolectric.buildActivity(EditActivity.class, parcel(request)).setup().get();
    }

    private EditActivity add() {
        tab.getView().findViewById(R.id.fab).performClick();
        return startEditor();
    }

    private EditActivity tap(String text) {
        row(text).performClick();
        return startEditor();
    }

    /** Leaves the editor with back and hands its result to the home screen. */
    private void close(EditActivity editor) {
        // Some actions, such as delete, finish the editor themselves, and Back is pressed only
        // when they have not.
        if (!editor.isFinishing()) {
            editor.onBackPressed();
        }
        assertTrue(editor.isFinishing());
        // The home screen receives the editor's result, copied through a parcel. The looper is
        // then idled so the tab updates its list.
        shadowOf(home).receiveResult(request, shadowOf(editor).getResultCode(),
                parcel(shadowOf(editor).getResultIntent()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Menu menu(Activity activity) {
        // Runs posted main-looper work first, so the menu read afterwards is the current one.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /** Picks a menu item the user can see. */
    static void pick(Activity activity, int id) {
        Menu menu = menu(activity);
        // Failing on a hidden item keeps tests to actions a user could actually take.
        assertTrue(menu.findItem(id).isVisible());
        menu.performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static EditText text(Activity editor) {
        return editor.findViewById(R.id.et_content);
    }

    /** Presses OK in the confirmation dialog now showing. */
    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static long historyOf(long documentId) {
        return DatabaseManager.query(HistoryEntity.class)
                .where(HistoryEntityDao.Properties.documentId.eq(documentId)).buildCount().count();
    }

    @Test
    public void addButtonNoteIsStoredInItsFolderAtTheTopButAnEmptyOneIsNot() {
        // The lock leaves notes from the add button editable.
        PrefsHelper.putBoolean("key_document_lock", true);
        store("older note");
        openHome();
        // Waits until the existing note is listed, so the list is loaded before the new note is
        // added.
        row("older note");

        EditActivity editor = add();
        assertTrue(text(editor).isFocused());
        // Saving an empty note stores nothing: the folder still holds one note and the editor's
        // result stays RESULT_CANCELED.
        pick(editor, R.id.action_save);
        assertEquals(1, inFolder());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());

        text(editor).setText("a new note");
        pick(editor, R.id.action_save);
        close(editor);
        assertEquals(1, stored("a new note", folderId));
        assertEquals(2, items().size());
        // The new note is listed first, above the older one.
        assertEquals("a new note", items().get(0).getContent());
        row("a new note");
    }

    @Test
    public void tappedNoteIsChangedInListAndDatabaseAndWithTheLockIsReadOnlyUntilEdit() {
        PrefsHelper.putBoolean("key_document_lock", true);
        PrefsHelper.putBoolean("key_document_cursor", true);
        store("first text");
        store("second text");
        openHome();

        EditActivity editor = tap("second text");
        // The tapped note's list position is taken before the edit, so the changed note can be
        // checked at that same position afterwards.
        int position = items().stream().map(DocumentEntity::getContent)
                .collect(Collectors.toList()).indexOf("second text");
        EditText text = text(editor);
        assertEquals("second text", text.getText().toString());
        // With the lock on, a tapped note opens read-only: the text cannot take focus and Save is
        // hidden.
        assertFalse(text.isFocusable());
        assertFalse(menu(editor).findItem(R.id.action_save).isVisible());

        pick(editor, R.id.action_edit);
        assertTrue(text.isFocused());
        // After Edit, the cursor is placed at the end of the text.
        assertEquals(text.length(), text.getSelectionStart());
        text.setText("changed text");
        pick(editor, R.id.action_save);
        close(editor);
        assertEquals(1, stored("changed text", folderId));
        // The change replaces the old text rather than adding a second note.
        assertEquals(0, stored("second text", folderId));
        assertEquals(2, items().size());
        assertEquals("changed text", items().get(position).getContent());
        row("changed text");
    }

    @Test
    public void deleteInTheEditorMovesTheNoteToTheTrashAndOutOfTheList() {
        store("kept note");
        store("unwanted note");
        openHome();

        EditActivity editor = tap("unwanted note");
        pick(editor, R.id.action_delete);
        close(editor);
        // The deleted note lives on in the trash folder with its content unchanged, and only the
        // kept note stays in the folder and the list.
        assertEquals(1, stored("unwanted note", TRASH));
        assertEquals(1, inFolder());
        assertEquals(1, items().size());
        assertEquals("kept note", items().get(0).getContent());
    }

    @Test
    public void historyKeepsEachSaveAndRestoresCopiesDeletesAndClearsOnlyThisNotesEntries() {
        AppSettings.setDocumentHistory(true);
        // Another note with its own history entry, which lets the test check that clearing touches
        // only the edited note's entries.
        DocumentEntity other = store("another note");
        HistoryEntity otherVersion = new HistoryEntity();
        otherVersion.setDocumentId(other.getEntityId());
        otherVersion.setContent("another version");
        DatabaseManager.insertOrReplaceEntities(otherVersion);
        DocumentEntity note = store("draft");
        openHome();

        EditActivity editor = tap("draft");
        text(editor).setText("version one");
        pick(editor, R.id.action_save);
        text(editor).setText("version two");
        pick(editor, R.id.action_save);
        // Each of the two saves adds one history entry.
        assertEquals(2, historyOf(note.getEntityId()));

        HistoryActivity history = openHistory(editor);
        RecyclerView entries = history.findViewById(R.id.recycler_view);
        row(entries, "version two");
        row(entries, "version one").findViewById(R.id.button_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) history.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("version one", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        row(entries, "version two").findViewById(R.id.button_delete).performClick();
        confirm();
        assertEquals(1, historyOf(note.getEntityId()));
        // After confirmation one entry is left, in the database and in the list.
        assertEquals(1, entries.getAdapter().getItemCount());

        row(entries, "version one").findViewById(R.id.button_restore).performClick();
        confirm();
        // Restoring closes the history screen. Its result is handed to the editor by hand, and the
        // editor then shows the restored text.
        assertTrue(history.isFinishing());
        shadowOf(editor).receiveResult(historyRequest, shadowOf(history).getResultCode(),
                parcel(shadowOf(history).getResultIntent()));
        assertEquals("version one", text(editor).getText().toString());

        history = openHistory(editor);
        history.findViewById(R.id.tv_clear).performClick();
        confirm();
        // Clearing runs in the background, so the test waits for the count to reach 0.
        until(() -> 0 == historyOf(note.getEntityId()));
        // The other note's history is untouched.
        assertEquals(1, historyOf(other.getEntityId()));
    }

    private HistoryActivity openHistory(EditActivity editor) {
        pick(editor, R.id.action_history);
        // The history screen is started for a result, and the request is kept to hand that result
        // back to the editor.
        historyRequest = shadowOf(editor).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(HistoryActivity.class, parcel(historyRequest)).setup().get();
    }

    @Test
    public void undoAndRedoStepThroughTypedTextButNotTheLoadedText() {
        store("base");
        openHome();
        EditActivity editor = tap("base");
        EditText text = text(editor);
        // A tapped note opens with the cursor at the start when the cursor preference is not set.
        assertEquals(0, text.getSelectionStart());

        // Undo and redo trace: "base" becomes "base one", then "base one two". One undo gives
        // "base one", and two more give "base", because the loaded text is not an undo step and
        // the extra undo does nothing. Two redos restore "base one two".
        text.append(" one");
        text.append(" two");
        pick(editor, R.id.action_undo);
        assertEquals("base one", text.getText().toString());
        pick(editor, R.id.action_undo);
        pick(editor, R.id.action_undo);
        assertEquals("base", text.getText().toString());
        pick(editor, R.id.action_redo);
        pick(editor, R.id.action_redo);
        assertEquals("base one two", text.getText().toString());
    }

    @Test
    public void fontChosenInFontDialogIsUsedWhenTheNextNoteOpens() {
        openHome();
        EditActivity editor = add();
        // Line spacing before the font dialog changes it, to compare against later.
        float spacing = text(editor).getLineSpacingExtra();
        pick(editor, R.id.action_font);
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar size = dialog.findViewById(R.id.seek_bar_font_size);
        size.setProgress(size.getProgress() + 5);
        ((SeekBar) dialog.findViewById(R.id.seek_bar_line_spacing)).setProgress(3);
        // The text size in pixels is the font_smaller dimension plus the seek bar's progress. For
        // example, progress 7 gives font_smaller plus 7 px.
        float expected = editor.getResources().getDimensionPixelSize(R.dimen.font_smaller) + size.getProgress();
        assertEquals(expected, text(editor).getTextSize(), 0f);
        dialog.dismiss();
        close(editor);

        EditActivity next = add();
        // The next note picks up both settings: the same size, and line spacing 3 px above the
        // earlier value.
        assertEquals(expected, text(next).getTextSize(), 0f);
        assertEquals(spacing + 3, text(next).getLineSpacingExtra(), 0f);
    }

    @Test
    public void saveAsWritesTheFileAndTheSameNameAgainShowsTheError() throws Exception {
        openHome();
        EditActivity editor = add();
        text(editor).setText("text for a file");
        String name = "note" + System.nanoTime();

        SaveAsDialog dialog = saveAs(editor, name);
        // The dialog closes once the file has been written.
        until(() -> !dialog.isShowing());
        // The file takes the typed name plus ".txt" in the public Documents directory.
        File file = new File(FileUtils.getStorageDir(Environment.DIRECTORY_DOCUMENTS), name + ".txt");
        assertEquals("text for a file", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // The snackbar appears asynchronously and names the full path of the saved file.
        until(() -> null != editor.findViewById(R.id.snackbar_text));
        assertEquals(editor.getString(R.string.editor_saved_to, file.getAbsolutePath()),
                ((TextView) editor.findViewById(R.id.snackbar_text)).getText().toString());

        // The same name again does not overwrite: the dialog stays open and its error names the
        // existing file's path.
        SaveAsDialog again = saveAs(editor, name);
        TextView error = again.findViewById(R.id.tv_error);
        until(() -> View.VISIBLE == error.getVisibility());
        assertTrue(error.getText().toString().contains(file.getAbsolutePath()));
        assertTrue(again.isShowing());
    }

    /**
     * Opens Save as, types the name and presses OK, then returns the dialog without waiting for
     * the write.
     */
    private static SaveAsDialog saveAs(EditActivity editor, String name) {
        pick(editor, R.id.action_save_as);
        SaveAsDialog dialog = (SaveAsDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_name)).setText(name);
        dialog.findViewById(R.id.button_positive).performClick();
        return dialog;
    }

    @Test
    public void sharedTextOpensTheEditorAndIsStoredAndTheClipboardNotificationOpensItsNote() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "text shared into the app");
        // ShareActivity forwards the shared text to the editor through the intent it starts.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, send).setup().get();
        EditActivity editor = Robolectric.buildActivity(EditActivity.class,
                parcel(shadowOf(share).getNextStartedActivity())).setup().get();
        assertEquals("text shared into the app", text(editor).getText().toString());
        pick(editor, R.id.action_save);
        // A saved shared note is stored in the folder with id Long.MAX_VALUE.
        assertEquals(1, stored("text shared into the app", Long.MAX_VALUE));

        // As the clipboard service does with a copied text.
        DocumentEntity clip = new DocumentEntity(System.currentTimeMillis());
        clip.setFolderId(CLIPBOARD);
        clip.setContent("text copied to the clipboard");
        DatabaseManager.insertOrReplaceEntities(clip);
        // The notification is looked up by the tag "ClipboardNotify" and the id Integer.MAX_VALUE.
        ClipboardNotifier.getInstance().showClipNotification(clip, false, false);
        NotificationManager manager = (NotificationManager) share.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification("ClipboardNotify", Integer.MAX_VALUE);
        // With the sound off the clip notification's channel has none.
        assertNull(manager.getNotificationChannel(notification.getChannelId()).getSound());
        // The notification's content intent opens the editor on the clip note.
        editor = Robolectric.buildActivity(EditActivity.class,
                parcel(shadowOf(notification.contentIntent).getSavedIntent())).setup().get();
        assertEquals("text copied to the clipboard", text(editor).getText().toString());
        text(editor).setText("clipboard text, edited");
        pick(editor, R.id.action_save);
        // The edit replaces the clip note's content in the clipboard folder, and no second row is
        // added.
        assertEquals(1, stored("clipboard text, edited", CLIPBOARD));
        assertEquals(0, stored("text copied to the clipboard", CLIPBOARD));
    }
}
