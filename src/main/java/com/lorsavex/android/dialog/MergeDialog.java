/*
 * A bottom sheet listing candidate documents so the user can pick one as a merge target. Documents
 * are set before the first show and loaded into the adapter once in onCreate. A tap on a list item
 * records the choice and turns on the merge button, labelled with that document's id. The buttons
 * only notify the DialogCallback, which reads getSelectedDocument and may call showMessage for a
 * short Snackbar. Neither button closes the sheet.
 */
package com.lorsavex.android.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorsavex.android.R;
import com.lorsavex.android.adapter.DocumentAdapter;
import com.lorsavex.android.base.BaseAdapter;
import com.lorsavex.android.base.BaseBottomSheetDialog;
import com.lorsavex.android.listener.DialogCallback;
import com.lorsavex.android.model.DocumentEntity;
import com.lorsavex.android.util.ThemeHelper;

import java.util.List;

public class MergeDialog extends BaseBottomSheetDialog {

    private RecyclerView recyclerView;

    private DocumentAdapter adapter;

    /**
     * Read only by onCreate, so later calls to setDocuments do not change the list on screen.
     */
    private List<DocumentEntity> documents;

    private DialogCallback listener;

    private TextView mergeButton;

    /**
     * Stays null until an item is tapped; a later tap replaces it.
     */
    private DocumentEntity selectedDocument;

    public MergeDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setListener(DialogCallback listener) {
        this.listener = listener;
    }

    public void showMessage(String message) {
        // Needs the layout from onCreate, so it only works while the dialog is created.
        Snackbar.make(findViewById(R.id.coordinator_layout), message, Snackbar.LENGTH_SHORT).show();
    }

    public void setDocuments(List<DocumentEntity> documents) {
        this.documents = documents;
    }

    public DocumentEntity getSelectedDocument() {
        return selectedDocument;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_merge);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        InsetDrawable insetDrawable = (InsetDrawable) findViewById(R.id.dialog_layout).getBackground();

        TextView titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(getString(R.string.merge));
        Drawable rightDrawable = ThemeHelper.getIconDrawable(getContext(), R.drawable.ic_double_up_arrow);
        titleText.setCompoundDrawables(null, null, rightDrawable, null);

        findViewById(R.id.toolbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        adapter = new DocumentAdapter(getContext(), R.layout.item_document);
        adapter.setMenuHidden(true);
        adapter.setItemMargin(5);
        // Loads the list once, in the order given.
        adapter.addAll(documents);
        adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener<DocumentEntity>() {

            @Override
            public void onItemClick(View view, DocumentEntity item) {
                selectedDocument = item;
                // mergeButton is assigned further down in onCreate; item taps only arrive after
                // onCreate has finished, so it is set by then. Picking a document with id 42 shows
                // the merge_to string followed by #42.
                mergeButton.setEnabled(true);
                mergeButton.setText(getContext().getString(R.string.merge_to) + " #" + selectedDocument.getEntityId());
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setItemAnimator(ThemeHelper.createItemAnimator());
        recyclerView.setLayoutManager(ThemeHelper.createLinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(ThemeHelper.createItemDecoration(
                getDialogResources().getDimensionPixelSize(R.dimen.dp_4)));
        recyclerView.setAdapter(adapter);

        findViewById(R.id.button_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel(MergeDialog.this);
                }
            }
        });

        mergeButton = (TextView) findViewById(R.id.button_positive);
        // Placeholder #? until a document is picked.
        mergeButton.setText(getString(R.string.merge_to) + " #?");
        // Disabled views take no clicks, so onConfirm can only be reached after a selection, and
        // getSelectedDocument is non-null there.
        mergeButton.setEnabled(false);
        mergeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm(MergeDialog.this);
                }
            }
        });
    }
}
