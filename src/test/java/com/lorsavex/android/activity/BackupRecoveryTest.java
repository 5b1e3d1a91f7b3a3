/*
 * Tests the data settings screen's backup list and the file chooser against real files in the
 * public Documents directory and the shared database. Each test mounts storage and grants write
 * permission first. Background export and import are awaited through Await.until by counting rows
 * in the database. Results from the chooser are handed back by hand with receiveResult, because
 * Robolectric starts no activity for real.
 */
package com.lorsavex.android.activity;

import static com.lorsavex.android.Await.until;
import static com.lorsavex.android.activity.NotesAndAboutTest.note;
import static com.lorsavex.android.activity.NotesAndAboutTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.a.a.filebrowser.FileBrowserFragment;
import com.google.gson.Gson;
import com.lorsavex.android.R;
import com.lorsavex.android.adapter.AttachmentAdapter;
import com.lorsavex.android.adapter.FolderPickerAdapter;
import com.lorsavex.android.dialog.ProgressDialog;
import com.lorsavex.android.greendao.DocumentEntityDao;
import com.lorsavex.android.greendao.FileEntityDao;
import com.lorsavex.android.greendao.FolderEntityDao;
import com.lorsavex.android.model.DocumentEntity;
import com.lorsavex.android.model.FileEntity;
import com.lorsavex.android.model.FolderEntity;
import com.lorsavex.android.storage.DatabaseManager;
import com.lorsavex.android.storage.FileUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Backup and recovery: export, import from the list or through the file chooser, send, delete.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupRecoveryTest {

    /**
     * The public Documents directory the app writes backups to. It is set anew before each test.
     */
    private File documents;

    @Before
    public void storage() throws Exception {
        // Storage must be mounted and writable before FileUtils.getStorageDir is asked for the
        // directory below.
        SettingsTest.mountStorage();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        documents = FileUtils.getStorageDir(Environment.DIRECTORY_DOCUMENTS);
    }

    /** Notes with the content imported into folders named after the file. */
    private static long imported(String fileName, String content) {
        // Counts across every folder with this name, since each import creates a new folder named
        // after the file. It matches by content prefix with LIKE: notes "exported N a" and
        // "exported N b" both match the prefix "exported N", which gives 2.
        long count = 0;
        for (Object folder : DatabaseManager.query(FolderEntity.class)
                .where(FolderEntityDao.Properties.name.eq(fileName)).list()) {
            count += DatabaseManager.query(DocumentEntity.class)
                    .where(DocumentEntityDao.Properties.folderId.eq(((FolderEntity) folder).getEntityId()),
                            DocumentEntityDao.Properties.content.like(content + "%"))
                    .buildCount().count();
        }
        return count;
    }

    @Test
    public void exportImportSendAndDeleteBackups() throws Exception {
        FileEntity gone = new FileEntity(1L);
        gone.setPath(new File(documents, "gone.db").getPath());
        DatabaseManager.insertOrReplaceEntities(gone);
        // A nanoTime id gives this test a folder no earlier run shares.
        FolderEntity folder = new FolderEntity(System.nanoTime());
        folder.setName("Work");
        DatabaseManager.insertOrReplaceEntities(folder);
        // The nanoTime suffix keeps notes imported by earlier tests from matching this test's
        // prefix.
        String content = "exported " + System.nanoTime();
        note(folder.getEntityId(), content + " a");
        note(folder.getEntityId(), content + " b");

        // A backup whose file is gone drops out of the list and the database. (Backups of earlier
        // tests may still be listed: their files stay until the run ends.)
        SettingsDataActivity data = Robolectric.buildActivity(SettingsDataActivity.class).setup().get();
        RecyclerView list = data.findViewById(R.id.recycler_view);
        AttachmentAdapter backups = (AttachmentAdapter) list.getAdapter();
        // The count is taken after the stale backup has been dropped, so later counts compare
        // against the true starting size.
        int listed = backups.getItemCount();
        for (FileEntity backup : backups.getItems()) {
            assertTrue(new File(backup.getPath()).exists());
        }
        assertNull(DatabaseManager.query(FileEntity.class).where(FileEntityDao.Properties.id.eq(1L)).unique());

        // Export the folder: the progress dialog runs to the end, then the backup heads the list.
        data.findViewById(R.id.tv_export).performClick();
        // The export button opens a folder picker as the latest dialog. Its list rows are matched
        // to the test folder by entity id.
        RecyclerView folders = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        FolderPickerAdapter picker = (FolderPickerAdapter) folders.getAdapter();
        int position = 0;
        while (!picker.getItem(position).getEntityId().equals(folder.getEntityId())) {
            position++;
        }
        SettingsTest.tapDialogRow(position);
        // Export runs in the background. The list grows by one when it ends, and the new backup is
        // at position 0.
        until(() -> backups.getItemCount() == listed + 1);
        File backup = new File(backups.getItem(0).getPath());
        // The backup file name starts with the folder name followed by "&".
        assertTrue(backup.getName().startsWith("Work&"));
        // The folder held two notes, and the file has one line per note.
        assertEquals(2, Files.readAllLines(backup.toPath()).size());
        ProgressDialog progress = data.getLoadingDialog();
        // The progress dialog was shown during the export, has closed by the end, and its bar's
        // maximum equals the number of notes exported, here 2.
        assertTrue(ShadowDialog.getShownDialogs().contains(progress));
        assertFalse(progress.isShowing());
        assertEquals(2, ((ProgressBar) progress.findViewById(R.id.progress_bar)).getMax());

        // The import row shows the list; a row's button imports into a new folder.
        data.findViewById(R.id.tv_import).performClick();
        // Row 0 is the backup just exported, since new backups head the list.
        row(list, 0).findViewById(R.id.button_import).performClick();
        until(() -> imported(backup.getName(), content) == 2);

        row(list, 0).findViewById(R.id.button_send).performClick();
        // The started activity is a chooser, and the send intent itself sits in its EXTRA_INTENT.
        Intent send = shadowOf(data).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream points at the backup in the Documents directory.
        assertTrue(stream.getPath().endsWith("/Documents/" + backup.getName()));

        // Delete asks first.
        row(list, 0).findViewById(R.id.button_delete).performClick();
        // The first tap only opens the confirmation dialog, so the file is still there.
        assertTrue(backup.exists());
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        assertFalse(backup.exists());
        // Deleting removes the backup from the list, the disk and the database, and the list is
        // back to its size before the export.
        assertEquals(listed, backups.getItemCount());
        assertNull(DatabaseManager.query(FileEntity.class)
                .where(FileEntityDao.Properties.path.eq(backup.getPath())).unique());
    }

    @Test
    public void pickABackupThroughTheFileChooserAndImportIt() throws Exception {
        // A subfolder gives the chooser a directory to step into and back out of.
        File sub = new File(documents, "sub");
        sub.mkdirs();
        File picked = new File(documents, "picked.db");
        String content = "picked " + System.nanoTime();
        DocumentEntity saved = new DocumentEntity(1L);
        saved.setContent(content);
        // The backup file holds one Gson-serialized note, so importing it yields exactly one note
        // with this content.
        Files.write(picked.toPath(), new Gson().toJson(saved).getBytes());
        FileEntity listed = new FileEntity(System.currentTimeMillis());
        listed.setPath(picked.getPath());
        DatabaseManager.insertOrReplaceEntities(listed);

        SettingsDataActivity data = Robolectric.buildActivity(SettingsDataActivity.class).setup().get();
        data.findViewById(R.id.tv_import).performClick();
        data.findViewById(R.id.tv_choose).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(data).getNextStartedActivityForResult();
        // The screen starts the chooser with request code 10000 and reads its result under that
        // code.
        assertEquals(10000, pick.requestCode);
        assertEquals(FileActivity.class.getName(), pick.intent.getComponent().getClassName());

        // The chooser opens on the documents; Back goes up a folder first.
        FileActivity files = Robolectric.buildActivity(FileActivity.class, pick.intent).setup().get();
        TextView path = files.findViewById(R.id.tv_path);
        // The chooser opens on the Documents directory, and tv_path shows the directory being
        // listed.
        assertEquals(documents.getAbsolutePath(), path.getText().toString());
        tapFile(files, "sub");
        assertEquals(sub.getAbsolutePath(), path.getText().toString());
        // While inside a subfolder, Back goes up one level and leaves the activity running.
        files.onBackPressed();
        assertEquals(documents.getAbsolutePath(), path.getText().toString());
        assertFalse(files.isFinishing());

        tapFile(files, "picked.db");
        assertTrue(files.isFinishing());
        // Tapping a file ends the chooser with RESULT_OK and the file's URI as data.
        assertEquals(Activity.RESULT_OK, shadowOf(files).getResultCode());
        Intent result = shadowOf(files).getResultIntent();
        assertEquals(Uri.fromFile(picked), result.getData());
        // The chooser's result is handed to the settings screen by hand, and the import then runs
        // in the background.
        shadowOf(data).receiveResult(pick.intent, Activity.RESULT_OK, result);
        until(() -> imported("picked.db", content) == 1);

        // At the top of the storage, Back leaves.
        FileActivity other = Robolectric.buildActivity(FileActivity.class).setup().get();
        other.onBackPressed();
        assertFalse(other.isFinishing());
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }

    @Test
    public void theChooserOpensWhileStorageIsUnmountedAndDropsATapDuringARefresh() throws Exception {
        // With external storage unmounted the public Documents directory cannot be used, so the
        // chooser falls back to the app's own Documents directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        File own = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        // One file, so the listing has a row to tap.
        new File(own, "own.db").createNewFile();
        FileActivity files = Robolectric.buildActivity(FileActivity.class).setup().get();
        assertEquals(own.getAbsolutePath(), ((TextView) files.findViewById(R.id.tv_path)).getText().toString());

        // A row tapped after the listing is refreshed and before it is laid out again is dropped.
        RecyclerView list = files.findViewById(R.id.recycler_view);
        // The row view is taken from the layout made before the refresh.
        View shown = row(list, 0);
        ((FileBrowserFragment) files.getSupportFragmentManager().findFragmentById(R.id.layout_fragment)).showDirectory(own);
        shown.performClick();
        // The tap on the stale row selects nothing, and the chooser stays open.
        assertFalse(files.isFinishing());
    }

    /**
     * Clicks the first row whose tv_name equals the name, and fails the test if no row has it.
     */
    private static void tapFile(FileActivity files, String name) {
        RecyclerView list = files.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }
}
