package com.lorsavex.android.listener;

import android.app.Dialog;

/**
 * Receives a dialog's two buttons. The dialogs leave closing to the callback, so each method is
 * handed the dialog to dismiss.
 */
public interface DialogCallback {
    /**
     * The confirming button was pressed.
     */
    void onConfirm(Dialog dialog);

    /**
     * The cancelling button was pressed.
     */
    void onCancel(Dialog dialog);
}
