/*
 * Asks for a file name and shows the target folder and an optional error message, then reports the
 * user's choice to a DialogCallback. The name hint, path and error are stored before onCreate and
 * applied when the views are created. The buttons do not dismiss the dialog themselves, so the
 * callback decides whether to close it. For example, the callback can call setError to keep the
 * dialog open and show a message. getFileName and getPathText read the live views, so they are
 * only valid after onCreate.
 */
package com.lorsavex.android.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorsavex.android.R;
import com.lorsavex.android.base.BaseDialog;
import com.lorsavex.android.listener.DialogCallback;

public class SaveAsDialog extends BaseDialog {

  private DialogCallback callback;

  private String hint;
  private String path;
  /**
   * Holds an error message that arrived before errorView existed. onCreate shows it once the view
   * is found.
   */
  private String error;

  private AppCompatEditText nameInput;
  private AppCompatTextView pathView;
  private AppCompatTextView errorView;

  public SaveAsDialog(Context context, int themeResId) {
    super(context, themeResId);
  }

  public void setCallback(DialogCallback callback) {
    this.callback = callback;
  }

  public void setNameHint(String hint) {
    this.hint = hint;
  }

  /**
   * The result always ends in ".txt". An empty input falls back to the hint. For example, with the
   * hint "notes", empty input gives "notes.txt", while typing "draft" gives "draft.txt".
   */
  public String getFileName() {
    Editable fileName = nameInput.getText();
    if (TextUtils.isEmpty(fileName)) {
      return nameInput.getHint().toString() + ".txt";
    } else {
      return fileName + ".txt";
    }
  }

  public void setPath(String path) {
    this.path = path;
  }

  /**
   * This returns the text currently shown in the path view, which onCreate set from the path
   * field.
   */
  public String getPathText() {
    return pathView.getText().toString();
  }

  /**
   * Before onCreate the message is stored in the field, and onCreate shows it. Afterwards it is
   * shown at once.
   */
  public void setError(String error) {
    if (errorView == null) {
      this.error = error;
    } else {
      errorView.setText(error);
      errorView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_save_as);
    setCanceledOnTouchOutside(false);
    // The dialog cannot be closed by back or an outside touch. It closes through the title bar or
    // through whatever the callback does.
    setCancelable(false);

    TextView titleView = findViewById(R.id.tv_title);
    titleView.setText(R.string.save_as);
    // Tapping the title bar dismisses the dialog without notifying the callback.
    findViewById(R.id.toolbar).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });

    nameInput = findViewById(R.id.et_name);
    nameInput.setHint(hint);
    // Places the cursor at the end of any text already in the field.
    nameInput.setSelection(nameInput.getText().length());
    nameInput.addTextChangedListener(
        new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {}

          @Override
          public void afterTextChanged(Editable s) {}
        });

    pathView = findViewById(R.id.tv_path);
    pathView.setText(path);

    errorView = findViewById(R.id.tv_error);
    if (error != null) {
      setError(error);
    }

    findViewById(R.id.button_positive)
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                if (callback != null) {
                  callback.onConfirm(SaveAsDialog.this);
                }
              }
            });
    findViewById(R.id.button_negative)
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                if (callback != null) {
                  callback.onCancel(SaveAsDialog.this);
                }
              }
            });
  }

  @Override
  public void show() {
    super.show();
    // Set after super.show() so the window exists. This keeps the keyboard from opening
    // automatically when the dialog appears.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
  }
}
