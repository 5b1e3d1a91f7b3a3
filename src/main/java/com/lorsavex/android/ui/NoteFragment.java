/*
 * Shows one folder's documents in a RecyclerView, loading them page by page from the database on a
 * background thread and posting the results to the main thread, where the adapter and views are
 * touched. Pull-to-refresh and onActivityCreated go through refresh into loadPage and loadCount,
 * and the scroll listener calls loadPage for each further page. Taps, long presses and per-item
 * buttons lead into shared helpers for delete, move, merge, pin and copy. Moving, collecting and
 * deleting outside the recycle bin only rewrite folderId and updatedAt, while merging and
 * confirmed deletion remove rows. The view and adapter are built once and reused by later view
 * creations.
 */
package com.lorsavex.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import com.lorsavex.android.R;
import com.lorsavex.android.adapter.CategoryAdapter;
import com.lorsavex.android.adapter.DocumentAdapter;
import com.lorsavex.android.adapter.MoveFolderAdapter;
import com.lorsavex.android.activity.EditActivity;
import com.lorsavex.android.application.ListSettings;
import com.lorsavex.android.base.BaseAdapter;
import com.lorsavex.android.base.BaseAdapter.OnItemActionListener;
import com.lorsavex.android.base.BaseAdapter.OnItemClickListener;
import com.lorsavex.android.base.BaseAdapter.OnItemLongClickListener;
import com.lorsavex.android.base.BaseFragment;
import com.lorsavex.android.clipboard.ClipboardUtils;
import com.lorsavex.android.storage.DatabaseManager;
import com.lorsavex.android.dialog.ConfirmDialog;
import com.lorsavex.android.dialog.MergeDialog;
import com.lorsavex.android.dialog.OptionDialog;
import com.lorsavex.android.model.DocumentEntity;
import com.lorsavex.android.model.FolderEntity;
import com.lorsavex.android.greendao.DocumentEntityDao;
import com.lorsavex.android.greendao.FolderEntityDao;
import com.lorsavex.android.listener.DialogCallback;
import com.lorsavex.android.listener.LongCallback;
import com.lorsavex.android.log.Logger;
import com.lorsavex.android.item.Item;
import com.lorsavex.android.concurrent.TaskRunner;
import com.lorsavex.android.util.LineSeparators;
import com.lorsavex.android.util.MenuItems;
import com.lorsavex.android.util.PrefsHelper;
import com.lorsavex.android.util.ShareUtils;
import com.lorsavex.android.util.ThemeHelper;
import com.lorsavex.android.util.DeviceUtils;
import com.lorsavex.android.view.SelectionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list of the documents whose folderId equals the current folder's entity id, with
 * single-item actions, multi-select and moves between folders. setSettings must be called before
 * the view is created.
 */
public class NoteFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener,
        OnItemActionListener<DocumentEntity>,
        OnItemClickListener,
        OnItemLongClickListener<DocumentEntity> {

    protected ListSettings settings;
    protected DocumentAdapter adapter;
    protected RecyclerView recyclerView;
    protected FloatingActionButton fabAdd;
    protected SelectionBar actionBar;
    protected TextView emptyView;
    protected SwipeRefreshLayout refreshLayout;
    protected View rootView;
    /**
     * Index of the last requested page; refresh resets it to 0 and the scroll listener increments
     * it before each further load.
     */
    protected int page;
    /**
     * Written on a background thread by loadCount and read in the main-thread runnable that
     * loadCount posts afterwards.
     */
    protected long count;
    /**
     * Optional receiver of the folder count; loadCount skips it while it is null.
     */
    protected LongCallback countListener;
    protected TextView floatingTipView;

    public void setSettings(ListSettings settings) {
        this.settings = settings;
    }

    /**
     * Clears the adapter as well, so the list is hidden and also holds no stale items.
     */
    public void showEmpty() {
        adapter.clear();
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Switches between the empty text and the list from the adapter's current contents; callers
     * run it after every insert or removal.
     */
    public void updateEmptyState() {
        if (adapter.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    public RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    /**
     * Drives paging: each state change updates the adapter's menu mode, and an idle list redraws
     * and may fetch the next page.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            adapter.setMenuMode(newState);
            if (RecyclerView.SCROLL_STATE_IDLE == newState) {
                adapter.notifyDataSetChanged();
            }
            // reached the bottom: load the next page
            if (RecyclerView.SCROLL_STATE_IDLE == newState && recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange()) {
                loadPage(++page);
            }
        }
    };

    public RecyclerView.ItemDecoration createItemDecoration() {
        int margin = getResources().getDimensionPixelSize(R.dimen.dp_4);
        return ThemeHelper.createItemDecoration(margin);
    }

    /**
     * Item actions, taps and long presses are all routed back to this fragment's listener methods.
     */
    public BaseAdapter createAdapter() {
        DocumentAdapter adapter = new DocumentAdapter(getActivity(), R.layout.item_document);
        adapter.setMenuHidden(settings.isCheckable());
        adapter.setItemMargin(settings.getSortOrder());
        adapter.setItemActionListener(this);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        return adapter;
    }

    /**
     * A layout value of 1 means a linear list; any other value gives a two-column grid.
     */
    public RecyclerView.LayoutManager createLayoutManager() {
        if (1 == settings.getLayout()) {
            return ThemeHelper.createLinearLayoutManager(getContext());
        } else {
            return ThemeHelper.createGridLayoutManager(2);
        }
    }

    /**
     * Flips between linear list and two-column grid, showing modification times only in the grid,
     * and stores 0 for grid or 1 for list under key_layout, the same values that
     * createLayoutManager tests on settings.getLayout().
     */
    public void toggleLayout() {
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            recyclerView.setLayoutManager(ThemeHelper.createGridLayoutManager(2));
            adapter.setShowModifyTime(true);
            adapter.notifyDataSetChanged();

            PrefsHelper.putInt("key_layout", 0);
        } else {
            recyclerView.setLayoutManager(ThemeHelper.createLinearLayoutManager(getContext()));
            adapter.setShowModifyTime(false);
            adapter.notifyDataSetChanged();

            PrefsHelper.putInt("key_layout", 1);
        }
    }

    /**
     * A fresh updatedAt is saved, and the item is moved to position 0 of the adapter.
     */
    public void pinToTop(DocumentEntity entity) {
        entity.setUpdatedAt(System.currentTimeMillis());
        DatabaseManager.updateEntities(entity);
        adapter.removeItem(entity);
        adapter.addItem(entity, 0);
    }

    /**
     * Builds a two-column menu dialog whose choices run the same actions as the per-item buttons
     * in onItemAction.
     */
    public void showOperationMenu(DocumentEntity entity) {
        OptionDialog dialog = new OptionDialog(getActivity(), R.style.DialogTranslucent);
        dialog.setDialogTitle(getString(R.string.operation));
        dialog.setHideButtons(true);
        dialog.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        // This local adapter shadows the fragment's field, so the click handler below reaches the
        // list through NoteFragment.this.adapter.
        CategoryAdapter adapter = new CategoryAdapter(getActivity(), R.layout.item_menu);
        adapter.addAll(MenuItems.getItems());
        adapter.setOnItemClickListener(new OnItemClickListener<Item>() {
            @Override
            public void onItemClick(View v, Item item) {
                dialog.dismiss();
                int id = item.getId();
                if (R.string.delete == id) {
                    deleteDocument(entity);
                } else if (R.string.copy == id) {
                    ClipboardUtils.copyText(getActivity(), entity.getContent());
                    showSnackbar(R.string.copied);
                } else if (R.string.share == id) {
                    ShareUtils.shareText(getContext(), entity.getContent());
                } else if (R.string.search == id) {
                    ShareUtils.searchText(getContext(), entity.getContent());
                } else if (R.string.move == id) {
                    List<DocumentEntity> entities = new ArrayList<>();
                    entities.add(entity);
                    showMoveDialog(entities);
                } else if (R.string.collect == id) {
                    // The document is given folder id Long.MAX_VALUE - 2 and saved, then removed
                    // from this list at the adapter position held in its priority.
                    entity.setFolderId(Long.MAX_VALUE - 2);
                    entity.setUpdatedAt(System.currentTimeMillis());
                    DatabaseManager.updateEntities(entity);
                    NoteFragment.this.adapter.removeAt(entity.getPriority());
                } else if (R.string.merge == id) {
                    mergeDocument(entity);
                } else if (R.string.sticky_post == id) {
                    pinToTop(entity);
                }
            }
        });
        dialog.setAdapter(adapter);
        dialog.show();

    }

    /**
     * A long press toggles selection mode; the shake and the count update run only when entering
     * it, and the selection bar's visibility follows the new mode either way.
     */
    @Override
    public void onItemLongClick(View view, DocumentEntity entity) {
        DeviceUtils.vibrate(100L);

        adapter.setSelectionMode(!adapter.isSelectionMode());
        if (adapter.isSelectionMode()) {
            adapter.animateShake(view);

            actionBar.setCount(adapter.countSelected());
        }
        actionBar.setBarVisibility(adapter.isSelectionMode() ? View.VISIBLE : View.GONE);
    }

    /**
     * In selection mode the tap flips the starred flag and refreshes the bar's count; otherwise
     * the document opens read-only in EditActivity under request code 1000, which onActivityResult
     * checks.
     */
    public void onItemTap(View view, DocumentEntity entity) {
        if (adapter.isSelectionMode()) {
            entity.setStarred(!entity.isStarred());
            adapter.notifyDataSetChanged();
            actionBar.setCount(adapter.countSelected());
        } else {
            // The current folder is attached to the entity before it is serialized into the
            // intent.
            entity.setFolder(settings.getFolder());

            Intent intent = new Intent(getContext(), EditActivity.class);
            intent.putExtra("key_entity", entity);
            intent.putExtra("key_editable", false);
            startActivityForResult(intent, 1000);
        }
    }

    /**
     * Dispatches on the id of the tapped button; ids matching no branch are ignored.
     */
    @Override
    public void onItemAction(View view, DocumentEntity entity) {
        if (R.id.button_menu == view.getId()) {
            showOperationMenu(entity);
        } else if (R.id.button_delete == view.getId()) {
            deleteDocument(entity);
        } else if (R.id.button_copy == view.getId()) {
            ClipboardUtils.copyText(getActivity(), entity.getContent());
            showSnackbar(R.string.copied);
        } else if (R.id.button_share == view.getId()) {
            ShareUtils.shareText(getContext(), entity.getContent());
        } else if (R.id.button_search == view.getId()) {
            ShareUtils.searchText(getContext(), entity.getContent());
        } else if (R.id.button_move == view.getId()) {
            List<DocumentEntity> entities = new ArrayList<>();
            entities.add(entity);
            showMoveDialog(entities);
        } else if (R.id.button_collect == view.getId()) {
            entity.setFolderId(Long.MAX_VALUE - 2);
            entity.setUpdatedAt(System.currentTimeMillis());
            DatabaseManager.updateEntities(entity);
            adapter.removeAt(entity.getPriority());
        } else if (R.id.button_merge == view.getId()) {
            mergeDocument(entity);
        } else if (R.id.button_sticky_post == view.getId()) {
            pinToTop(entity);
        }
    }

    @Override
    public void onItemClick(View view, Object o) {
        onItemTap(view, (DocumentEntity) o);
    }

    /**
     * Slides the tip in to translationX 0 and, 2000 ms later, slides it out to the left by its own
     * width.
     */
    protected void showTip(String content) {
        floatingTipView.setText(content);
        floatingTipView.setVisibility(View.VISIBLE);
        floatingTipView.animate()
                .translationX(0)
                .setInterpolator(new AccelerateInterpolator(3f));

        TaskRunner.postOnMainDelayed(new Runnable() {
            @Override
            public void run() {
                floatingTipView.animate()
                        .translationX(-floatingTipView.getWidth())
                        .setInterpolator(new AccelerateInterpolator(3f));
            }
        }, 2000L);
    }

    /**
     * Runs only while attached. The list is cleared and reloaded from page 0, the count is fetched
     * again, and the refresh spinner is stopped at once without waiting for the background loads.
     */
    public void refresh() {
        if (isAdded()) {
            adapter.clear();
            page = 0;
            loadPage(page);
            loadCount();
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Queries one page of this folder's documents, newest lastModify first, off the main thread.
     * With pageSize 20 and page 2 the offset is 40, so rows 41 to 60 are read.
     */
    public void loadPage(int page) {
        TaskRunner.executeInBackground(new Runnable() {
            @Override
            public void run() {
                final List<DocumentEntity> list = DatabaseManager.query(DocumentEntity.class)
                        .where(DocumentEntityDao.Properties.folderId.eq(settings.getFolder().getEntityId()))
                        .offset(page * settings.getPageSize())
                        .limit(settings.getPageSize())
                        .orderDesc(DocumentEntityDao.Properties.lastModify)
                        .list();
                Logger.log("NoteFragment", "loadMore, list size is " + list.size());
                TaskRunner.postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been detached while the query ran, so results are
                        // applied only while it is still added.
                        if (isAdded()) {
                            if (!list.isEmpty()) {
                                int previousCount = adapter.getItemCount();
                                adapter.addAll(list);
                                // This checks the field page, while the query above used the
                                // parameter; from the third page on, the list scrolls to just past
                                // the old last item so the new items come into view.
                                if (NoteFragment.this.page > 1 && list.size() > 0) {
                                    recyclerView.smoothScrollToPosition(previousCount + 1);
                                }
                            }
                            updateEmptyState();
                        }
                    }
                });
            }
        });
    }

    /**
     * Offers every loaded document as a merge target; the chosen one receives a line separator and
     * this document's content, after which this document is deleted from the database and the
     * list.
     */
    public void mergeDocument(final DocumentEntity entity) {
        if (null == entity) {
            return;
        }
        final MergeDialog dialog = new MergeDialog(getActivity(), R.style.DialogTranslucent);
        dialog.setTitle(getString(R.string.merge));
        dialog.setDocuments(adapter.getItems());
        dialog.setListener(new DialogCallback() {
            @Override
            public void onConfirm(Dialog d) {
                MergeDialog dialog = (MergeDialog) d;
                DocumentEntity selectedDocument = dialog.getSelectedDocument();
                // Confirming with nothing chosen just closes the dialog.
                if (null == selectedDocument) {
                    d.dismiss();
                } else if (selectedDocument.getEntityId() == entity.getEntityId()) {
                    dialog.showMessage(getString(R.string.can_not_merge_with_yourself));
                } else {
                    d.dismiss();
                    selectedDocument.appendContent(LineSeparators.lineSeparator);
                    selectedDocument.appendContent(entity.getContent());

                    DatabaseManager.deleteEntities(entity);
                    // Both list updates use the entity's priority as its adapter position.
                    adapter.removeAt(entity.getPriority());

                    selectedDocument.setUpdatedAt(System.currentTimeMillis());
                    DatabaseManager.updateEntities(selectedDocument);
                    adapter.notifyItemChanged(selectedDocument.getPriority());
                }
            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Counts every document in the folder on a background thread, then shows the total as a
     * floating tip and passes it to countListener while the fragment is still added.
     */
    public void loadCount() {
        TaskRunner.executeInBackground(new Runnable() {
            @Override
            public void run() {
                count = DatabaseManager.query(DocumentEntity.class)
                        .where(DocumentEntityDao.Properties.folderId.eq(settings.getFolder().getEntityId()))
                        .buildCount()
                        .count();
                Logger.log("NoteFragment", "count is " + count);

                TaskRunner.postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            String format = String.format(getResources().getString(R.string.count_tips), count);
                            showTip(format);
                            if (null != countListener) {
                                countListener.onCount(count);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds the folder choices synchronously on the calling thread, leaving out the fixed ids in
     * deniedPlaces and the current folder, with the highest id first.
     */
    public void showMoveDialog(final List<DocumentEntity> entities) {
        Object[] deniedPlaces = {
                0L,
                Long.MAX_VALUE - 1,
                Long.MAX_VALUE - 3,
                Long.MAX_VALUE - 4,
                Long.MAX_VALUE - 5,
                settings.getFolder().getEntityId()
        };

        List<FolderEntity> folders = DatabaseManager.query(FolderEntity.class)
                .where(FolderEntityDao.Properties.id.notIn(deniedPlaces))
                .orderDesc(FolderEntityDao.Properties.id)
                .list();

        final OptionDialog dialog = new OptionDialog(getActivity(), R.style.DialogTranslucent);
        dialog.setDialogTitle(getString(R.string.move_to));
        dialog.setHideButtons(true);

        MoveFolderAdapter adapter = new MoveFolderAdapter(getActivity(), R.layout.item_move);
        adapter.addAll(folders);
        adapter.setOnItemClickListener(new OnItemClickListener<FolderEntity>() {
            @Override
            public void onItemClick(View v, FolderEntity entity) {
                dialog.dismiss();
                moveDocuments(entity, entities);
            }
        });
        dialog.setAdapter(adapter);
        dialog.show();
    }

    /**
     * Updates all given documents in one database call off the main thread, then removes them from
     * the list and leaves selection mode if it is active.
     */
    public void moveDocuments(final FolderEntity entity, final List<DocumentEntity> documents) {
        showProgress();
        TaskRunner.executeInBackground(new Runnable() {
            @Override
            public void run() {
                for (DocumentEntity d : documents) {
                    // The target folder's entity id becomes the folder id. Each document gets its
                    // own timestamp.
                    d.setFolderId(entity.getEntityId());
                    d.setUpdatedAt(System.currentTimeMillis());
                    // Clearing the starred flag means moved documents carry no selection mark into
                    // their new folder.
                    d.setStarred(false);
                }
                DatabaseManager.updateEntities(documents.toArray(new DocumentEntity[documents.size()]));

                TaskRunner.postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        adapter.removeAll(documents);

                        if (adapter.isSelectionMode()) {
                            adapter.setSelectionMode(false);
                            actionBar.hide();
                        }
                        updateEmptyState();

                        hideProgress();
                    }
                });
            }
        });
    }

    public void setCountListener(LongCallback countListener) {
        this.countListener = countListener;
    }

    /**
     * Inside the recycle bin (folder id Long.MAX_VALUE - 1) the row is deleted for good only after
     * confirmation; elsewhere the document is moved there without asking.
     */
    public void deleteDocument(final DocumentEntity entity) {
        if (null == entity) {
            return;
        }

        // already in the recycle bin: ask before deleting for good
        if (Long.MAX_VALUE - 1 == entity.getFolderId()) {
            ConfirmDialog dialog = new ConfirmDialog(getActivity(), R.style.DialogTranslucent);
            dialog.setTitle(R.string.delete);
            dialog.setMessage(R.string.confirm_delete_unable_recovery);
            dialog.setListener(new DialogCallback() {
                @Override
                public void onConfirm(Dialog d) {
                    d.dismiss();
                    DatabaseManager.deleteEntities(entity);
                    adapter.removeAt(entity.getPriority());
                    updateEmptyState();

                    Snackbar.make(getView().findViewById(R.id.coordinator_layout), R.string.deleted, Snackbar.LENGTH_SHORT).show();
                }

                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            // Outside the recycle bin the item leaves the list at once. It is then saved with the
            // recycle-bin folder id rather than deleted.
            adapter.removeAt(entity.getPriority());
            updateEmptyState();

            entity.setFolderId(Long.MAX_VALUE - 1);
            entity.setUpdatedAt(System.currentTimeMillis());
            DatabaseManager.updateEntities(entity);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * The adapter is empty on first creation and after onDetach clears it, so a reused view still
     * reloads its data here.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (adapter.isEmpty()) {
            refresh();
        }
    }

    /**
     * Handles results from EditActivity for request code 1000. An edited entity whose priority is
     * Integer.MAX_VALUE was not in the list and is inserted at the top; any other priority is
     * updated in place.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode && 1000 == requestCode) {
            DocumentEntity entity = (DocumentEntity) data.getSerializableExtra("key_entity");
            Logger.log("NoteFragment", "onActivityResult, entity is " + entity);
            if (null != entity) {
                String action = data.getStringExtra("key_action");
                Logger.log("NoteFragment", "action is " + action);
                if ("edit".equals(action)) {
                    if (Integer.MAX_VALUE != entity.getPriority()) {
                        adapter.updateItem(entity);
                    } else {
                        adapter.addItem(entity, 0);
                        recyclerView.smoothScrollToPosition(0);
                        updateEmptyState();
                    }
                } else if ("delete".equals(action)) {
                    // For a delete, the returned entity's priority is taken as its adapter
                    // position.
                    adapter.removeAt(entity.getPriority());
                    updateEmptyState();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v == fabAdd) {
            // A new document goes into the current folder and opens editable.
            DocumentEntity entity = new DocumentEntity(System.currentTimeMillis());
            long folderId = settings.getFolder().getEntityId();
            entity.setFolderId(folderId);

            Intent intent = new Intent(getContext(), EditActivity.class);
            intent.putExtra("key_entity", entity);
            intent.putExtra("key_editable", true);
            startActivityForResult(intent, 1000);
        } else if (v == floatingTipView) {
            // Tapping the tip slides it out at once, without waiting for the 2000 ms delay in
            // showTip.
            v.animate()
                    .translationX(-v.getWidth())
                    .setInterpolator(new AccelerateInterpolator(3f));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Everything is built only while rootView is null, and settings must already be set. On later
     * calls the cached view is detached from its old parent first, because Android refuses to add
     * a view that already has a parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_note, container, false);

            fabAdd = rootView.findViewById(R.id.fab);
            fabAdd.setOnClickListener(this);
            // In multi-select mode the add button is hidden.
            if (settings.isMultiSelect()) {
                fabAdd.hide();
            } else {
                fabAdd.show();
            }

            // The selection bar's buttons select all, remove the selected items, move them, or
            // close selection mode.
            actionBar = new SelectionBar(getActivity(), rootView.findViewById(R.id.layout_action));
            actionBar.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (R.id.tv_check_all == view.getId()) {
                        adapter.setAllSelected(true);
                        actionBar.setCount(adapter.countSelected());
                    } else if (R.id.tv_delete == view.getId()) {
                        // Only the adapter's removeSelected is called here; no database call is
                        // made in this handler.
                        adapter.removeSelected();

                        adapter.setSelectionMode(false);
                        actionBar.hide();
                        updateEmptyState();
                    } else if (R.id.tv_move == view.getId()) {
                        List<DocumentEntity> entities = adapter.getSelectedItems();
                        showMoveDialog(entities);
                    } else if (R.id.tv_close == view.getId()) {
                        adapter.setSelectionMode(false);
                        actionBar.hide();
                    }
                }
            });

            emptyView = rootView.findViewById(R.id.tv_empty);

            floatingTipView = rootView.findViewById(R.id.tv_floating);
            floatingTipView.setOnClickListener(this);

            refreshLayout = rootView.findViewById(R.id.refresh_Layout);
            refreshLayout.setOnRefreshListener(this);

            adapter = (DocumentAdapter) createAdapter();
            if (1 == settings.getLayout()) {
                adapter.setShowModifyTime(false);
            } else {
                adapter.setShowModifyTime(true);
            }

            recyclerView = rootView.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(createLayoutManager());
            // Allows up to 1000 recycled views of the first item's view type and keeps 100
            // off-screen views cached, so scrolling back reuses views.
            recyclerView.getRecycledViewPool().setMaxRecycledViews(adapter.getItemViewType(0), 1000);
            recyclerView.setItemViewCacheSize(100);
            recyclerView.setAdapter(adapter);
            recyclerView.setItemAnimator(ThemeHelper.createItemAnimator());
            recyclerView.addItemDecoration(createItemDecoration());
            // Attached through getScrollListener so a subclass can replace the paging behaviour.
            recyclerView.addOnScrollListener(getScrollListener());
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        adapter.clear();
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    /**
     * Tints the refresh spinner with the theme color and the add button with the same color at
     * alpha 245 of 255; any exception is logged so super.onStart still runs.
     */
    @Override
    public void onStart() {
        try {
            int color = ThemeHelper.resolveThemeColor(getContext());
            refreshLayout.setColorSchemeColors(color);

            fabAdd.setBackgroundTintList(ColorStateList.valueOf(ThemeHelper.withAlpha(245, color)));

            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            Logger.logError(e);
        }
        super.onStart();
    }
}
