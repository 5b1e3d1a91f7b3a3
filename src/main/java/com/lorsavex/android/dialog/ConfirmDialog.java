/*
 * A yes/no dialog that shows an optional title and message and reports the user's choice to a
 * DialogCallback. Callers set the title, message and listener before the dialog is first shown,
 * because onCreate reads them only once. The dialog cannot be cancelled by the back key or by
 * touching outside it. Tapping the toolbar closes it without telling the listener.
 */
package com.lorsavex.android.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorsavex.android.R;
import com.lorsavex.android.base.BaseDialog;
import com.lorsavex.android.listener.DialogCallback;

public class ConfirmDialog extends BaseDialog {
    private DialogCallback listener;
    /**
     * Both strings are resolved from resource ids when they are set; while null or empty, the
     * layout's own text stays in place.
     */
    private String title, message;

    public ConfirmDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setListener(DialogCallback listener) {
        this.listener = listener;
    }

    public void setMessage(int resId) {
        // Resolved right away, so a call made after onCreate has run no longer changes what is on
        // screen.
        this.message = getContext().getString(resId);
    }

    @Override
    public void setTitle(int titleId) {
        this.title = getContext().getString(titleId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        // Closes the dialog directly; neither listener method is called on this path.
        findViewById(R.id.toolbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView titleText = (TextView) findViewById(R.id.tv_title);
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }

        TextView messageText = (TextView) findViewById(R.id.tv_message);
        if (!TextUtils.isEmpty(message)) {
            messageText.setText(message);
        }

        // Neither button dismisses the dialog; the listener decides. Positive reports
        // onConfirm and negative reports onCancel.
        findViewById(R.id.button_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm(ConfirmDialog.this);
                }
            }
        });

        findViewById(R.id.button_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel(ConfirmDialog.this);
                }
            }
        });
    }
}
