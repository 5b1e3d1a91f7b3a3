/*
 * Lists the backup files recorded in the database and lets the user export a folder to a new
 * backup, import notes from a listed or picked file, delete a backup or share it. onCreate loads
 * the FileEntity rows newest id first, drops any whose file no longer exists from both the list
 * and the database, and fills the adapter that the export and delete paths later update. Export
 * and import both need write-storage permission: when it is missing, EasyPermissions asks with
 * request code 10004 or 10003, and the @AfterPermissionGranted methods run once it is granted. The
 * file picker replies through onActivityResult under request code 10000, which turns the Uri into
 * a File for importFile.
 */
package com.lorsavex.android.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lorsavex.android.R;
import com.lorsavex.android.adapter.AttachmentAdapter;
import com.lorsavex.android.adapter.FolderPickerAdapter;
import com.lorsavex.android.base.BaseActivity;
import com.lorsavex.android.base.BaseAdapter;
import com.lorsavex.android.concurrent.TaskRunner;
import com.lorsavex.android.dialog.ConfirmDialog;
import com.lorsavex.android.dialog.OptionDialog;
import com.lorsavex.android.greendao.FileEntityDao;
import com.lorsavex.android.greendao.FolderEntityDao;
import com.lorsavex.android.listener.DialogCallback;
import com.lorsavex.android.listener.FileTaskListener;
import com.lorsavex.android.listener.ResultListener;
import com.lorsavex.android.log.Logger;
import com.lorsavex.android.model.FileEntity;
import com.lorsavex.android.model.FolderEntity;
import com.lorsavex.android.storage.BackupManager;
import com.lorsavex.android.storage.DatabaseManager;
import com.lorsavex.android.util.IoUtils;
import com.lorsavex.android.util.ShareUtils;
import com.lorsavex.android.util.ThemeHelper;
import com.lorsavex.android.util.UriUtils;
import com.lorsavex.android.view.CustomLinearLayoutManager;
import com.lorsavex.android.view.SpacingDecoration;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Backs up notes to files, restores them from files and manages the saved backups
 */
public class SettingsDataActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    private Toolbar toolbar;

    /**
     * The backup list. onCreate assigns it, and the delete, export and import-button paths read or
     * change it, so they rely on onCreate having run first.
     */
    private AttachmentAdapter adapter;

    private RecyclerView recyclerView;

    public SettingsDataActivity() {
    }

    /**
     * Asks before deleting. On confirm, the file is removed from disk, then its database row, then
     * its list entry, so all three stay in step. Cancel only closes the dialog.
     */
    private void confirmDelete(final FileEntity entity) {
        ConfirmDialog confirmDialog = new ConfirmDialog(this, R.style.DialogTranslucent);
        confirmDialog.setTitle(R.string.delete);
        confirmDialog.setMessage(R.string.confirm_delete_unable_recovery);
        confirmDialog.setListener(new DialogCallback() {
            @Override
            public void onConfirm(Dialog dialog) {
                dialog.dismiss();
                IoUtils.deleteFile(entity.getPath());
                DatabaseManager.deleteEntities(entity);
                adapter.removeItem(entity);
            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    /**
     * Runs a backup of the given folder through BackupManager and maps its callbacks to the
     * loading dialog: onStart shows it, progress events set its value and maximum, and onItemReady
     * hides it and reports the result. onFileReady is left empty, so the new backup reaches the
     * list only through onItemReady.
     */
    private void exportData(final FolderEntity folderEntity) {
        BackupManager.exportNotes(folderEntity, new FileTaskListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onProgressChanged(int maximum, int progress) {
                getLoadingDialog().setProgress(progress);
                getLoadingDialog().setMaxProgress(maximum);
            }

            @Override
            public void onFileReady(File file) {
            }

            @Override
            public void onItemReady(FileEntity entity) {
                hideLoading();
                // An entity with an empty path is not added to the list, but the completion
                // snackbar is still shown. A non-empty one is placed at index 0 to match the
                // newest-first order.
                if (!TextUtils.isEmpty(entity.getPath()))
                    adapter.addItem(entity, 0);
                showSnackbar(getString(R.string.export_completed), getString(R.string.i_know));
            }
        });
    }

    /**
     * Does nothing, and shows no message, when the file is missing. The cancelable loading dialog
     * appears only when BackupManager reports the import has started, and both the success and
     * error callbacks hide it.
     */
    private void importFile(final File file) {
        if (file.exists())
            BackupManager.importNotes(file, new ResultListener() {
                @Override
                public void onSuccess(FolderEntity folderEntity) {
                    hideLoading();
                    // The import_completed string is a format template that receives the file's
                    // absolute path, so the message tells the user which file was read.
                    String result = String.format(getResources().getString(R.string.import_completed),
                            file.getAbsolutePath());
                    showSnackbar(result, getString(R.string.i_know));
                }

                @Override
                public void onImportStarted(File targetFile) {
                    showCancelableLoading();
                }

                @Override
                public void onError(Exception e) {
                    hideLoading();
                    // The snackbar shows the exception's own message text.
                    showSnackbar(e.getMessage(), getString(R.string.i_know));
                }
            });
    }

    /**
     * Opens FileActivity under request code 10000, the code onActivityResult checks. The
     * annotation makes EasyPermissions call this method again after a grant for request 10003, so
     * a granted import goes straight to the picker.
     */
    @AfterPermissionGranted(10003)
    private void chooseFile() {
        startActivityForResult(new Intent(this, FileActivity.class), 10000);
    }

    /**
     * Lists every folder, sorted by descending order value, in a dialog without buttons. Tapping a
     * folder closes the dialog and exports that folder. EasyPermissions reruns this method after a
     * grant for request 10004.
     */
    @AfterPermissionGranted(10004)
    private void createExportDialog() {
        List<FolderEntity> folderEntities = DatabaseManager.query(FolderEntity.class).
                orderDesc(FolderEntityDao.Properties.order).
                list();
        final OptionDialog optionDialog = new OptionDialog(this, R.style.DialogTranslucent);
        optionDialog.setDialogTitle(getString(R.string.export_data));
        optionDialog.setHideButtons(true);
        optionDialog.setCheckedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Any compound button in the dialog is unchecked as soon as it is checked, so the
                // dialog never holds a selection. The choice is made only through the item click
                // below.
                compoundButton.setChecked(false);
            }
        });
        // This local adapter shadows the field of the same name. Adding folders here leaves the
        // backup list untouched.
        FolderPickerAdapter adapter = new FolderPickerAdapter(this, R.layout.item_export);
        adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener<FolderEntity>() {
            @Override
            public void onItemClick(View view, FolderEntity folderEntity) {
                optionDialog.dismiss();
                exportData(folderEntity);
            }
        });
        adapter.addAll(folderEntities);
        optionDialog.setAdapter(adapter);
        optionDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful reply to request 10000 is handled. Cancelled picks and other request
        // codes are ignored.
        if (RESULT_OK == resultCode && 10000 == requestCode) {
            // data is read without a null check, so a RESULT_OK reply must carry an Intent with a
            // Uri.
            Uri uri = data.getData();
            Logger.d(className, "uri is " + uri);
            // A Uri whose path contains "external" is resolved through UriUtils. Any other path is
            // taken directly as a filesystem path.
            File target = uri.getPath().contains("external") ? UriUtils.getFileFromUri(this, uri) : new File(uri.getPath());
            Logger.d(className, "target is " + target.getAbsolutePath());
            Logger.d(className, "target is exists? " + target.exists());
            // A target that does not exist is only logged and is not imported.
            if (target.exists()) {
                importFile(target);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly; the toolbar's navigation icon also routes here.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_data);
        toolbar = findViewById(R.id.toolbar);

        toolbar.setTitle(R.string.backup_and_recovery);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView tvExport = findViewById(R.id.tv_export);
        tvExport.setCompoundDrawables(ThemeHelper.getIconDrawable(this, R.drawable.ic_export), null, null, null);
        tvExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Export needs only write access to external storage.
                String[] permissions = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                };
                if (EasyPermissions.hasPermissions(SettingsDataActivity.this, permissions)) {
                    createExportDialog();
                } else {
                    EasyPermissions.requestPermissions(SettingsDataActivity.this,
                            getString(R.string.permission_external_storage),
                            10004,
                            permissions);
                }
            }
        });

        TextView tvImport = findViewById(R.id.tv_import);
        tvImport.setCompoundDrawables(ThemeHelper.getIconDrawable(this, R.drawable.ic_import), null, null, null);
        tvImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] permissions = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                };
                if (EasyPermissions.hasPermissions(SettingsDataActivity.this, permissions)) {
                    // With no backups listed, the picker opens at once. Otherwise each tap toggles
                    // layout_import_file between visible and gone, and its tv_choose button opens
                    // the picker.
                    if (adapter.isEmpty()) {
                        chooseFile();
                        return;
                    }
                    View layout = findViewById(R.id.layout_import_file);
                    if (layout.getVisibility() == View.VISIBLE) {
                        layout.setVisibility(View.GONE);
                    } else {
                        layout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // If the user grants the permission, the annotated chooseFile runs instead of
                    // the panel toggle.
                    EasyPermissions.requestPermissions(SettingsDataActivity.this,
                            getString(R.string.permission_external_storage),
                            10003,
                            permissions);
                }
            }
        });
        findViewById(R.id.tv_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseFile();
            }
        });

        List<FileEntity> fileEntities = DatabaseManager.query(FileEntity.class).
                orderDesc(FileEntityDao.Properties.id).
                list();
        // The explicit iterator lets stale entries be removed during the loop. Each entry whose
        // file is gone is dropped from the list and deleted from the database. An exception, such
        // as a null path making the File constructor throw, is logged and that entry is kept.
        Iterator<FileEntity> iterator = fileEntities.iterator();
        while (iterator.hasNext()) {
            FileEntity fileEntity = iterator.next();
            try {
                File file = new File(fileEntity.getPath());
                if (file.exists()) {
                    continue;
                }
                iterator.remove();
                DatabaseManager.deleteEntities(fileEntity);
            } catch (Exception e) {
                Logger.e(e);
            }
        }
        // The adapter is built after the cleanup, so it starts with only files that exist on disk.
        adapter = new AttachmentAdapter(this, R.layout.item_import);
        adapter.addAll(fileEntities);
        adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener<FileEntity>() {
            @Override
            public void onItemClick(View view, FileEntity entity) {
                // Tapping a row imports its file, but only if the file still exists; any error is
                // logged.
                try {
                    File target = new File(entity.getPath());
                    if (target.exists()) {
                        importFile(target);
                    }
                } catch (Exception e) {
                    Logger.e(e);
                }
            }
        });
        // Routes row buttons by view id. The import button replays the row-click path through
        // dispatchItemClick, delete asks for confirmation, and send shares the file by path. Other
        // ids do nothing.
        adapter.setClickListener(new BaseAdapter.OnItemActionListener<FileEntity>() {
            @Override
            public void onItemAction(View view, FileEntity entity) {
                if (R.id.button_import == view.getId()) {
                    adapter.dispatchItemClick(view, entity);
                } else if (R.id.button_delete == view.getId()) {
                    confirmDelete(entity);
                } else if (R.id.button_send == view.getId()) {
                    ShareUtils.shareFile(SettingsDataActivity.this, entity.getPath());
                }
            }
        });
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(this));
        // The dp_4 dimension is cast to int, which drops any fractional pixels from the spacing.
        recyclerView.addItemDecoration(new SpacingDecoration((int) getResources().getDimension(R.dimen.dp_4)));
        recyclerView.setItemAnimator(ThemeHelper.createItemAnimator());
        recyclerView.setAdapter(adapter);
        // refreshNoteCounts runs on a background thread, and nothing on this screen waits for it.
        TaskRunner.executeInBackground(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.refreshNoteCounts();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to EasyPermissions, which calls the @AfterPermissionGranted methods
        // and the two callbacks below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Left empty: the granted case is handled by the annotated methods.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {

    }

    /**
     * Left empty, so a denial only leaves the clicked action undone.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {

    }
}
