/*
 * An input dialog for creating a folder or renaming an existing one, chosen by whether setFolder
 * was called before the dialog was shown. Without a folder it opens empty, with a visible,
 * unchecked stay switch. With a folder, the name is filled in and the switch is hidden. The
 * buttons only notify the DialogCallback, which reads the entered name and switch state through
 * getInputText and isStayChecked and decides whether to close the dialog.
 */
package com.lorsavex.android.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorsavex.android.R;
import com.lorsavex.android.base.BaseDialog;
import com.lorsavex.android.listener.DialogCallback;
import com.lorsavex.android.model.FolderEntity;
import com.lorsavex.android.util.ThemeHelper;

public class FolderDialog extends BaseDialog {

    private DialogCallback listener;

    /**
     * Null means create mode; must be set before the first show, because onCreate reads it only
     * once.
     */
    private FolderEntity folder;

    private AppCompatEditText nameInput;

    private SwitchCompat staySwitch;

    private String dialogTitle;

    /**
     * Theme is passed straight to BaseDialog.
     */
    public FolderDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setFolder(FolderEntity folder) {
        this.folder = folder;
    }

    public void setListener(DialogCallback listener) {
        this.listener = listener;
    }

    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    /**
     * Reads the live view, so it is only valid after onCreate has run. A listener reading it from
     * onConfirm gets what the user typed.
     */
    public Editable getInputText() {
        return nameInput.getText();
    }

    /**
     * In edit mode the switch is hidden but still holds the folder's pinned state, so the value is
     * returned even when the user could not see the switch.
     */
    public boolean isStayChecked() {
        return staySwitch.isChecked();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_folder);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        TextView titleText = (TextView) findViewById(R.id.tv_title);
        // Without a dialog title, the title falls back to the create-folder string.
        CharSequence title = TextUtils.isEmpty(dialogTitle) ? getString(R.string.create_folder) : dialogTitle;
        titleText.setText(title);

        findViewById(R.id.toolbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        nameInput = (AppCompatEditText) findViewById(R.id.et_content);
        nameInput.setText(folder == null ? "" : folder.getName());
        // Puts the cursor after any filled-in name; for example, a name of 6 characters gives
        // selection index 6.
        nameInput.setSelection(nameInput.getText().length());
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        staySwitch = (SwitchCompat) findViewById(R.id.switch_stay);
        staySwitch.setVisibility(folder == null ? View.VISIBLE : View.GONE);
        // Runs even when the switch is hidden, so isStayChecked reflects isPinned for an existing
        // folder.
        staySwitch.setChecked(folder == null ? false : folder.isPinned());
        ThemeHelper.tintSwitches(context, staySwitch);

        // Neither button dismisses; the listener gets this dialog and closes it itself.
        findViewById(R.id.button_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm(FolderDialog.this);
                }
            }
        });

        findViewById(R.id.button_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel(FolderDialog.this);
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Applied after super.show so it targets the window now on screen, which keeps the
        // keyboard down when the dialog opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
