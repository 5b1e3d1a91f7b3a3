/*
 * Shows notes as a chat-style list: pages are read from the database on a background thread and
 * handed to the adapter on the main thread, with the newest note at the bottom. The send button
 * stores the typed text as a new note and appends it. A long press opens a menu to copy, share,
 * search, collect or delete a note, and the last two work by changing the note's folder id. The
 * view is built once and reused across onCreateView calls.
 */
package com.lorsavex.android.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lorsavex.android.R;
import com.lorsavex.android.adapter.DocumentAdapter;
import com.lorsavex.android.adapter.DocumentSearchAdapter;
import com.lorsavex.android.base.BaseAdapter;
import com.lorsavex.android.clipboard.ClipboardUtils;
import com.lorsavex.android.concurrent.TaskRunner;
import com.lorsavex.android.dialog.PopupMenus;
import com.lorsavex.android.greendao.DocumentEntityDao;
import com.lorsavex.android.model.DocumentEntity;
import com.lorsavex.android.storage.DatabaseManager;
import com.lorsavex.android.util.ShareUtils;
import com.lorsavex.android.util.ThemeHelper;

import java.util.List;

public class ConversationFragment extends NoteFragment implements View.OnClickListener {

    protected View sendButton;
    protected View contentView;
    protected EditText inputEditText;
    protected AppCompatImageView microphoneButton;

    /**
     * Empty override, so tips passed here are not shown.
     */
    @Override
    public void showTip(String text) {

    }

    @Override
    public void loadPage(final int pageIndex) {

        TaskRunner.executeInBackground(new Runnable() {
            @Override
            public void run() {
                // Takes the settings folder's notes newest first by lastModify, skipping pageIndex
                // * pageSize rows. With a page size of 20, page 2 reads rows 41 to 60.
                final List<DocumentEntity> list = DatabaseManager.query(DocumentEntity.class)
                        .where(DocumentEntityDao.Properties.folderId.eq(settings.getFolder().getEntityId()))
                        .offset(pageIndex * settings.getPageSize())
                        .limit(settings.getPageSize())
                        .orderDesc(DocumentEntityDao.Properties.lastModify).list();

                // Views may only be touched on the main thread, so the results are handed back
                // through TaskRunner.
                TaskRunner.postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been detached while the query ran, and in that
                        // case the result is dropped.
                        if (isAdded()) {
                            if (pageIndex == 0) {
                                adapter.clear();
                            }

                            refreshLayout.setRefreshing(false);
                            if (!list.isEmpty()) {
                                // Inserting each row at position 0 reverses the newest-first page:
                                // rows C, B, A (newest first) end up as A, B, C. Older pages land
                                // above the rows already shown.
                                for (DocumentEntity entity : list) {
                                    adapter.addItem(entity, 0);
                                }
                            }

                            // On the first page this scrolls to the newest note, which sits last.
                            if (pageIndex == 0) {
                                recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void refresh() {
        // Does nothing while the fragment is not visible.
        if (isVisible()) {
            adapter.clear();
            page = 0;// reset
            loadPage(page);
        }
    }

    public DocumentAdapter createConversationAdapter() {
        return new DocumentSearchAdapter(getContext(), R.layout.item_conversation);
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return ThemeHelper.createLinearLayoutManager(getContext());
    }

    @Override
    public void toggleLayout() {
        // 固定聊天布局
    }

    /**
     * The adapter comes from createConversationAdapter, so overriding that method changes the rows
     * of this list.
     */
    @Override
    public BaseAdapter createAdapter() {
        return createConversationAdapter();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        if (v == sendButton) {
            Editable editable = inputEditText.getText();
            // Empty or null text sends nothing.
            if (!TextUtils.isEmpty(editable)) {
                // createdAt and updatedAt take this time, and setContent then moves updatedAt to
                // the current time again and sets the length.
                DocumentEntity documentEntity = new DocumentEntity(System.currentTimeMillis());
                documentEntity.setFolderId(Long.MAX_VALUE - 4);
                documentEntity.setContent(editable.toString());
                DatabaseManager.insertOrReplaceEntities(documentEntity);
                // The text was already copied into the note by toString, so clearing the box does
                // not change the note.
                editable.clear();

                // Appending at the end matches loadPage's order, with the newest note last, and
                // the new note is then scrolled into view.
                adapter.addItem(documentEntity, adapter.getItemCount());
                recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
            }
        } else if (v == microphoneButton) {
            // The microphone only shows a snackbar message.
            showSnackbar(R.string.support_next_version);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and all its listeners are set up only on the first call, and later calls reuse
        // contentView.
        if (contentView == null) {
            contentView = super.onCreateView(inflater, container, savedInstanceState);
            floatingTipView.setVisibility(View.GONE);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    // With an empty list, paging restarts at page 0. Otherwise the current page is
                    // loaded and the counter advanced: with page at 3, page 3 is loaded, its rows
                    // are added above the current ones, and page is left at 4.
                    if (adapter.isEmpty()) {
                        page = 0;
                    }

                    loadPage(page++);
                }
            });

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Each scroll-state change is passed to the adapter, and on idle every row is
                    // rebound.
                    adapter.setMenuMode(newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });

            adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener<DocumentEntity>() {

                public void toggleItemChecked(View itemView, DocumentEntity data) {
                    // Clicks only act in selection mode: the starred flag is flipped, the rows are
                    // rebound, and the action bar shows adapter.countSelected().
                    if (adapter.isSelectionMode()) {
                        data.setStarred(!data.isStarred());
                        adapter.notifyDataSetChanged();
                        actionBar.setCount(adapter.countSelected());
                    }
                }

                @Override
                public void onItemClick(View itemView, DocumentEntity data) {
                    toggleItemChecked(itemView, data);
                }
            });

            adapter.setOnItemLongClickListener(new BaseAdapter.OnItemLongClickListener<DocumentEntity>() {

                public void showItemMenu(View itemView, final DocumentEntity data) {
                    PopupMenus.createPopupMenu(getActivity(), itemView, Gravity.NO_GRAVITY, R.menu.menu_conversation, new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (R.id.action_copy == item.getItemId()) {
                                ClipboardUtils.copyText(getContext(), data.getContent());
                                // The snackbar is attached to the coordinator_layout inside this
                                // fragment's view.
                                Snackbar.make(getView().findViewById(R.id.coordinator_layout), R.string.copied, Snackbar.LENGTH_SHORT).show();
                            } else if (R.id.action_collect == item.getItemId()) {
                                // getPriority() must equal the item's current adapter position for
                                // the right row to be removed. The row is kept in the database
                                // with folder id Long.MAX_VALUE - 2.
                                adapter.removeAt(data.getPriority());
                                data.setFolderId(Long.MAX_VALUE - 2);
                                data.setUpdatedAt(System.currentTimeMillis());
                                DatabaseManager.updateEntities(data);
                            } else if (R.id.action_share == item.getItemId()) {
                                ShareUtils.shareText(getContext(), data.getContent());
                            } else if (R.id.action_search == item.getItemId()) {
                                ShareUtils.searchText(getContext(), data.getContent());
                            } else if (R.id.action_delete_folder == item.getItemId()) {
                                adapter.removeAt(data.getPriority());
                                // The delete action also keeps the row and only marks it with
                                // folder id Long.MAX_VALUE - 1 and a new updatedAt.
                                data.setFolderId(Long.MAX_VALUE - 1);
                                data.setUpdatedAt(System.currentTimeMillis());
                                DatabaseManager.updateEntities(data);
                            }

                            return false;
                        }
                    }).show();
                }

                @Override
                public void onItemLongClick(View itemView, DocumentEntity data) {
                    showItemMenu(itemView, data);
                }
            });
            // The input row is made visible here, and its send and microphone buttons are routed
            // to onClick.
            View inputBox = contentView.findViewById(R.id.layout_input);
            inputBox.setVisibility(View.VISIBLE);
            inputEditText = inputBox.findViewById(R.id.et_content);
            sendButton = inputBox.findViewById(R.id.button_send);
            sendButton.setOnClickListener(this);

            microphoneButton = inputBox.findViewById(R.id.iv_microphone);
            microphoneButton.setOnClickListener(this);
        } else {
            // A View can have only one parent, so the reused view is removed from its old
            // container first.
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
        }
        return contentView;
    }

}
