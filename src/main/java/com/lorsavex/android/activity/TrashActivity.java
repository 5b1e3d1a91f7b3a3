/*
 * Shows the notes of the trash folder through a NoteFragment with multi-select on. A Clear button
 * is visible only while the fragment reports at least one note. Clearing asks for confirmation,
 * then on a background thread queries and deletes every note carrying the trash folder id. It then
 * posts back to the main thread to show the list as empty and hide the loading indicator.
 */
package com.lorsavex.android.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.lorsavex.android.R;
import com.lorsavex.android.application.ListSettings;
import com.lorsavex.android.base.BaseActivity;
import com.lorsavex.android.concurrent.TaskRunner;
import com.lorsavex.android.dialog.ConfirmDialog;
import com.lorsavex.android.greendao.DocumentEntityDao;
import com.lorsavex.android.listener.DialogCallback;
import com.lorsavex.android.listener.LongCallback;
import com.lorsavex.android.model.DocumentEntity;
import com.lorsavex.android.model.FolderEntity;
import com.lorsavex.android.storage.DatabaseManager;
import com.lorsavex.android.ui.NoteFragment;

import java.util.List;

public class TrashActivity extends BaseActivity {
    private NoteFragment trashFragment;
    private TextView clearButton;

    /**
     * Deletion runs off the main thread, and the view updates are posted back because views can
     * only be touched on the main thread.
     */
    public void showClearDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this,
                R.style.DialogTranslucent);
        dialog.setTitle(R.string.delete);
        dialog.setMessage(R.string.confirm_clear_trash);
        dialog.setListener(new DialogCallback() {
            @Override
            public void onConfirm(Dialog dialog) {
                dialog.dismiss();
                // The loading indicator stays up until the posted runnable hides it after
                // deletion.
                showCancelableLoading();

                TaskRunner.executeInBackground(new Runnable() {
                    @Override
                    public void run() {
                        // Long.MAX_VALUE - 1 is the id of the trash folder
                        List<DocumentEntity> trashNotes = DatabaseManager.query(DocumentEntity.class)
                                .where(DocumentEntityDao.Properties.folderId.eq(Long.MAX_VALUE - 1))
                                .list();
                        DatabaseManager.deleteNotes(trashNotes);

                        TaskRunner.postOnMain(new Runnable() {
                            @Override
                            public void run() {
                                // The list is switched to its empty state directly instead of
                                // being queried again.
                                trashFragment.showEmpty();
                                hideLoading();
                            }
                        });
                    }
                });
            }

            @Override
            public void onCancel(Dialog dialog) {
                // Cancel only closes the dialog; nothing is deleted.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trash);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.trash);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        clearButton = (TextView) findViewById(R.id.tv_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearDialog();
            }
        });

        // Only the id is set on this FolderEntity. It is the same id the clear query filters on,
        // so the list and the deletion cover the same notes.
        FolderEntity trashFolder = new FolderEntity();
        trashFolder.setEntityId(Long.MAX_VALUE - 1);

        ListSettings listSettings = new ListSettings(trashFolder);
        listSettings.setMultiSelect(true);

        trashFragment = new NoteFragment();
        trashFragment.setSettings(listSettings);
        trashFragment.setCountListener(new LongCallback() {
            @Override
            public void onCount(long value) {
                clearButton.setVisibility(value > 0 ? View.VISIBLE : View.GONE);
            }
        });

        // The fragment is added in code, after its settings and count listener are already in
        // place.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.layout_fragment, trashFragment);
        ft.commit();
    }
}
