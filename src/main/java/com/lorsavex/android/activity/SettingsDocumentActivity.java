/*
 * Shows document settings: the default text and image folders, each of which opens a content
 * picker, five switches that each save one flag, and an action that clears all document history.
 * Each switch is set up the same way: bindSwitch sets its checked state and label from the stored
 * value before its listener is attached, so that first setChecked does not fire a save. Each
 * listener then stores the new value and calls bindSwitch again to redraw the label. Clearing
 * history queries and deletes on a background thread through TaskRunner, then posts back to the
 * main thread to hide the loading dialog and show a snackbar.
 */
package com.lorsavex.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lorsavex.android.R;
import com.lorsavex.android.application.AppSettings;
import com.lorsavex.android.base.BaseActivity;
import com.lorsavex.android.concurrent.TaskRunner;
import com.lorsavex.android.dialog.ConfirmDialog;
import com.lorsavex.android.listener.DialogCallback;
import com.lorsavex.android.log.Logger;
import com.lorsavex.android.model.HistoryEntity;
import com.lorsavex.android.storage.DatabaseManager;
import com.lorsavex.android.storage.FileUtils;
import com.lorsavex.android.util.LineSeparators;
import com.lorsavex.android.util.PrefsHelper;
import com.lorsavex.android.util.ThemeHelper;

import java.io.File;
import java.util.List;

/**
 * Document behaviour settings and clearing of the document history
 */
public class SettingsDocumentActivity extends BaseActivity {

    private Toolbar toolbar;

    private TextView tvClear;

    private SwitchCompat switchElevation;

    private SwitchCompat switchTextMenu;

    private SwitchCompat switchDocumentHistory;

    private SwitchCompat switchDocumentLock;

    /**
     * Hidden in onCreate and not otherwise used on this screen.
     */
    private AppCompatSpinner spinnerCursor;

    private SwitchCompat switchCursor;

    public SettingsDocumentActivity() {
    }

    /**
     * The confirm dialog closes before the cancelable loading dialog is shown. Cancel only closes
     * the dialog.
     */
    private void confirmClearHistory() {
        ConfirmDialog confirmDialog = new ConfirmDialog(this, R.style.DialogTranslucent);
        confirmDialog.setMessage(R.string.confirm_clear_history);
        confirmDialog.setListener(new DialogCallback() {
            @Override
            public void onConfirm(Dialog dialog) {
                dialog.dismiss();
                showCancelableLoading();
                TaskRunner.executeInBackground(new Runnable() {
                    @Override
                    public void run() {
                        // Loads every history row, then deletes them all in one call. An empty
                        // table yields an empty list, and the snackbar still shows.
                        List<HistoryEntity> histories = DatabaseManager.query(HistoryEntity.class).list();
                        DatabaseManager.deleteHistories(histories);
                        // Hiding the loading dialog and showing the snackbar touch views, so both
                        // are posted to the main thread rather than run on the worker.
                        TaskRunner.postOnMain(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                // The snackbar is attached to the coordinator_layout view.
                                Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinator_layout),
                                        R.string.deleted, Snackbar.LENGTH_SHORT);
                                snackbar.show();
                            }
                        });
                    }
                });
            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    /**
     * Builds the label as the given text, a line separator, then a styled enabled or disabled
     * word. setText replaces the old label, so repeated calls do not pile up text. When called
     * from a listener, setChecked receives the value the switch already holds, so no second change
     * event fires.
     */
    private void bindSwitch(SwitchCompat widget, String text, boolean checked) {
        SpannableString status = ThemeHelper.createStyledText(this,
                getString(checked ? R.string.enabled : R.string.disabled));
        widget.setChecked(checked);
        widget.setText(text);
        widget.append(LineSeparators.lineSeparator);
        widget.append(status);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_document);
        toolbar = findViewById(R.id.toolbar);

        toolbar.setTitle(R.string.document_settings);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView tvTextPath = findViewById(R.id.tv_text_path);
        // getStorageDir can return null, and then the path row is hidden and gets no click
        // handler.
        final File textDir = FileUtils.getStorageDir(Environment.DIRECTORY_DOCUMENTS);
        if (null == textDir) {
            tvTextPath.setVisibility(View.GONE);
        } else {
            SpannableString spannableString = ThemeHelper.createStyledText(this, textDir.getAbsolutePath());
            tvTextPath.setText(getString(R.string.default_text_path));
            tvTextPath.append(LineSeparators.lineSeparator);
            tvTextPath.append(spannableString);
            tvTextPath.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Opens a content picker aimed at the documents folder for plain text.
                        // Failures, such as no app handling the intent, are logged and the tap
                        // does nothing.
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setDataAndType(FileUtils.getFileUri(SettingsDocumentActivity.this,
                                textDir), "text/plain");
                        startActivity(intent);
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
            });
        }

        TextView tvImagePath = findViewById(R.id.tv_image_path);
        final File imageDir = FileUtils.getStorageDir(Environment.DIRECTORY_PICTURES);
        if (null == imageDir) {
            tvImagePath.setVisibility(View.GONE);
        } else {
            SpannableString spannableString = ThemeHelper.createStyledText(this, imageDir.getAbsolutePath());
            tvImagePath.setText(getString(R.string.default_image_path));
            tvImagePath.append(LineSeparators.lineSeparator);
            tvImagePath.append(spannableString);
            tvImagePath.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Same as the text folder, but for images of any type. Calling
                        // setDataAndType before addCategory does not change the resulting intent.
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setDataAndType(FileUtils.getFileUri(SettingsDocumentActivity.this,
                                imageDir), "image/*");
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        startActivity(intent);
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
            });
        }

        spinnerCursor = findViewById(R.id.spinner_cursor);
        // The spinner is always hidden; the cursor setting is shown only as a switch.
        spinnerCursor.setVisibility(View.GONE);
        switchCursor = findViewById(R.id.switch_cursor);
        switchCursor.setCompoundDrawables(ThemeHelper.getIconDrawable(this, R.drawable.ic_cursor),
                null, null, null);
        ThemeHelper.tintSwitches(this, switchCursor);
        bindSwitch(switchCursor, getString(R.string.document_cursor_location),
                AppSettings.isDocumentCursor());
        switchCursor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The cursor flag is written through PrefsHelper under "key_document_cursor",
                // while the initial state is read from AppSettings.isDocumentCursor().
                PrefsHelper.putBoolean("key_document_cursor", isChecked);
                bindSwitch(switchCursor, getString(R.string.document_cursor_location), isChecked);
            }
        });

        switchDocumentLock = findViewById(R.id.switch_document_lock_close);
        switchDocumentLock.setCompoundDrawables(ThemeHelper.getIconDrawable(this, R.drawable.ic_close),
                null, null, null);
        ThemeHelper.tintSwitches(this, switchDocumentLock);
        bindSwitch(switchDocumentLock, getString(R.string.document_lock_close),
                AppSettings.isDocumentLock());
        switchDocumentLock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The lock flag is likewise written through PrefsHelper under "key_document_lock",
                // with the initial state read from AppSettings.isDocumentLock().
                PrefsHelper.putBoolean("key_document_lock", isChecked);
                bindSwitch(switchDocumentLock, getString(R.string.document_lock_close), isChecked);
            }
        });

        switchDocumentHistory = findViewById(R.id.switch_document_history);
        switchDocumentHistory.setCompoundDrawables(ThemeHelper.getIconDrawable(this, R.drawable.ic_document),
                null, null, null);
        ThemeHelper.tintSwitches(this, switchDocumentHistory);
        bindSwitch(switchDocumentHistory, getString(R.string.save_document_history),
                AppSettings.isDocumentHistory());
        switchDocumentHistory.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The new value is saved first, then the label is redrawn to show the enabled or
                // disabled status for isChecked.
                AppSettings.setDocumentHistory(isChecked);
                bindSwitch(switchDocumentHistory, getString(R.string.save_document_history), isChecked);
            }
        });

        switchTextMenu = findViewById(R.id.switch_text_menu);
        switchTextMenu.setCompoundDrawables(ThemeHelper.getIconDrawable(this, R.drawable.ic_menu),
                null, null, null);
        ThemeHelper.tintSwitches(this, switchTextMenu);
        bindSwitch(switchTextMenu, getString(R.string.show_text_menu),
                AppSettings.isHideActionMenu());
        switchTextMenu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The switch's checked state is stored through setHideActionMenu, and it is read
                // back from isHideActionMenu when the screen opens.
                AppSettings.setHideActionMenu(isChecked);
                bindSwitch(switchTextMenu, getString(R.string.show_text_menu), isChecked);
            }
        });

        switchElevation = findViewById(R.id.switch_elevation);
        switchElevation.setCompoundDrawables(ThemeHelper.getIconDrawable(this, R.drawable.ic_elevation),
                null, null, null);
        ThemeHelper.tintSwitches(this, switchElevation);
        bindSwitch(switchElevation, getString(R.string.card_effect), AppSettings.isElevation());
        switchElevation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Saves the card-effect flag, then redraws the label with its new status.
                AppSettings.setElevation(isChecked);
                bindSwitch(switchElevation, getString(R.string.card_effect), isChecked);
            }
        });

        tvClear = findViewById(R.id.tv_clear);
        tvClear.setCompoundDrawables(ThemeHelper.getIconDrawable(this, R.drawable.ic_trash),
                null, null, null);
        // Clearing history always goes through the confirmation dialog first.
        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmClearHistory();
            }
        });
    }

}
