/*
 * Reuses the NoteFragment list screen for the saved history of one document. Each page query reads
 * HistoryEntity rows and copies their id, content and update time into new DocumentEntity objects
 * for a TrashDocumentAdapter. The row buttons hand content to restoreListener, copy it to the
 * clipboard, delete the history row after confirmation, or expand and collapse the row text.
 * setDocumentId should be called before the first load, because until then the queries match
 * Long.MAX_VALUE.
 */
package com.lorsavex.android.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.lorsavex.android.R;
import com.lorsavex.android.adapter.TrashDocumentAdapter;
import com.lorsavex.android.base.BaseAdapter;
import com.lorsavex.android.clipboard.ClipboardUtils;
import com.lorsavex.android.concurrent.TaskRunner;
import com.lorsavex.android.dialog.ConfirmDialog;
import com.lorsavex.android.greendao.HistoryEntityDao;
import com.lorsavex.android.listener.DialogCallback;
import com.lorsavex.android.listener.StringListener;
import com.lorsavex.android.log.Logger;
import com.lorsavex.android.model.DocumentEntity;
import com.lorsavex.android.model.HistoryEntity;
import com.lorsavex.android.storage.DatabaseManager;
import com.lorsavex.android.util.ThemeHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists saved history entries as read-only documents, newest first, filtered by documentId. Tapping
 * an entry, select mode and layout toggling do nothing here.
 */
public class HistoryFragment extends NoteFragment implements BaseAdapter.OnItemActionListener<DocumentEntity>,
        BaseAdapter.OnItemClickListener, BaseAdapter.OnItemLongClickListener<DocumentEntity> {

    /**
     * Boxed Long that is passed straight into the equality filter of both the page and count
     * queries.
     */
    private Long documentId = Long.MAX_VALUE;
    /**
     * Written on the background thread in loadCount and read by the Runnable that thread posts to
     * the main thread.
     */
    private long historyCount;

    @Override
    public void onItemAction(View view, DocumentEntity item) {
        // Restore only passes the text to restoreListener; if it is null the tap does nothing, and
        // this fragment changes no data.
        if (R.id.button_restore == view.getId()) {
            if (restoreListener != null) {
                restoreListener.onValue(item.getContent());
            }
        } else if (R.id.button_copy == view.getId()) {
            ClipboardUtils.copyText(getActivity(), item.getContent());
            showSnackbar(R.string.copied);
        } else if (R.id.button_delete == view.getId()) {
            deleteDocument(item);
        } else if (R.id.button_expand == view.getId()) {
            // The text view is found two parents up from the button (button, then its container,
            // then the row), so the row layout must keep that nesting. The tag records the state:
            // null means collapsed to 5 lines, and "m" means expanded with no line limit.
            AppCompatImageButton expandButton = (AppCompatImageButton) view;
            ViewParent parent = view.getParent();
            ViewGroup rowView = (ViewGroup) parent.getParent();
            TextView introductionView = (TextView) rowView.findViewById(R.id.tv_introduction);
            if (introductionView.getTag() == null) {
                introductionView.setTag("m");
                introductionView.setMaxLines(Integer.MAX_VALUE);
                expandButton.setImageResource(R.drawable.ic_double_up_arrow);
            } else {
                introductionView.setTag(null);
                introductionView.setMaxLines(5);
                expandButton.setImageResource(R.drawable.ic_double_down_arrow);
            }
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Removes a history row rather than a document. The DocumentEntity id was copied from the
     * HistoryEntity in loadPage, so a new HistoryEntity carrying only that id names the row to
     * delete. The delete runs on the main thread after the dialog closes, and the row then leaves
     * the adapter.
     */
    @Override
    public void deleteDocument(final DocumentEntity document) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), R.style.DialogTranslucent);
        confirmDialog.setTitle(R.string.delete);
        confirmDialog.setMessage(R.string.confirm_delete);

        DialogCallback callback = new DialogCallback() {
            @Override
            public void onConfirm(final Dialog dialog) {
                dialog.dismiss();
                HistoryEntity entity = new HistoryEntity();
                entity.setEntityId(document.getEntityId());
                DatabaseManager.deleteEntities(entity);
                adapter.removeItem(document);
            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }
        };
        confirmDialog.setListener(callback);
        confirmDialog.show();
    }


    private StringListener restoreListener;

    public void setRestoreListener(StringListener restoreListener) {
        this.restoreListener = restoreListener;
    }

    private View cachedView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once and cached, like FolderFragment's root view. After super creates the list,
        // the item decorations are removed, modify times are hidden, and this fragment replaces
        // the click, long-click and action listeners that super installed.
        if (cachedView == null) {
            cachedView = super.onCreateView(inflater, container, savedInstanceState);
            int itemDecorationCount = recyclerView.getItemDecorationCount();
            for (int i = 0; i < itemDecorationCount; i++) {
                recyclerView.removeItemDecorationAt(i);
            }
            adapter.setShowModifyTime(false);
            adapter.setOnItemClickListener(this);
            adapter.setOnItemLongClickListener(this);
            adapter.setItemActionListener(this);
        } else {
            ViewGroup parent = (ViewGroup) cachedView.getParent();
            if (parent != null) {
                parent.removeView(cachedView);
            }
        }
        return cachedView;
    }

    public void setDocumentId(Long documentId) {
        this.documentId = documentId;
    }

    @Override
    public void loadCount() {
        // The count runs in the background. The result is used only if the fragment is still
        // attached, because getResources throws once the fragment is detached.
        TaskRunner.executeInBackground(new Runnable() {
            @Override
            public void run() {
                historyCount = DatabaseManager.query(HistoryEntity.class)
                        .where(HistoryEntityDao.Properties.documentId.eq(documentId)).buildCount().count();
                Logger.log("NoteFragment", "count is " + historyCount);
                TaskRunner.postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            String tips = String.format(getResources().getString(R.string.count_tips), historyCount);
                            showTip(tips);
                            if (countListener != null) {
                                countListener.onCount(historyCount);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onItemTap(View view, DocumentEntity document) {

    }

    @Override
    public void onItemClick(View v, Object data) {
        onItemTap(v, (DocumentEntity) data);
    }

    @Override
    public void onItemLongClick(View view, DocumentEntity data) {

    }


    /**
     * Pages are counted from 0, and the offset is page times page size: page 2 with size 20 skips
     * 40 rows and returns rows 41 to 60.
     */
    @Override
    public void loadPage(final int currentPage) {
        TaskRunner.executeInBackground(new Runnable() {
            @Override
            public void run() {
                List<HistoryEntity> list = DatabaseManager.query(HistoryEntity.class)
                        .where(HistoryEntityDao.Properties.documentId.eq(documentId))
                        .offset(currentPage * settings.getPageSize())
                        .limit(settings.getPageSize())
                        .orderDesc(HistoryEntityDao.Properties.lastModify)
                        .list();
                Logger.log("NoteFragment", "loadMore, list size is " + list.size());
                final List<DocumentEntity> documents = new ArrayList<>();
                for (HistoryEntity entity : list) {
                    DocumentEntity document = new DocumentEntity();
                    document.setEntityId(entity.getEntityId());
                    document.setContent(entity.getContent());
                    document.setUpdatedAt(entity.getUpdatedAt());
                    documents.add(document);
                }
                TaskRunner.postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // Checking the whole adapter rather than this page means a later empty
                        // page keeps the list visible; the empty view shows only when no rows were
                        // loaded at all.
                        if (isAdded()) {
                            if (!documents.isEmpty()) {
                                adapter.addAll(documents);
                            }
                            if (adapter.isEmpty()) {
                                emptyView.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Resets to page 0 after clearing and starts the page and count loads. The refresh spinner is
     * turned off at once, without waiting for either background load to finish.
     */
    @Override
    public void refresh() {
        if (isAdded()) {
            adapter.clear();
            page = 0;
            loadPage(page);
            loadCount();
            refreshLayout.setRefreshing(
                    false);
        }
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return ThemeHelper.createLinearLayoutManager(getContext());
    }

    @Override
    public void toggleLayout() {
    }

    @Override
    public BaseAdapter createAdapter() {
        return new TrashDocumentAdapter(getContext(), R.layout.item_history);
    }


}
