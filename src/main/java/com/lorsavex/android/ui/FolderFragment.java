/*
 * Runs the folder panel: a fixed list of folders loaded once from rows with deletable false, and a
 * second list of rows with deletable true that is filled only while the folder container is open.
 * Both FolderAdapter instances send row taps, switch checks and row-button actions back to this
 * fragment. From a row's popup menu the fragment renames, reorders, clears or deletes folders,
 * with the changes applied to the second list. Delete and clear write to the database on a
 * TaskRunner background thread, then return to the main thread to hide progress and notify the
 * ItemEventAdapter callback. The side buttons open search, data, settings and about screens or
 * start rating, and applyTheme recolours the views on each onStart.
 */
package com.lorsavex.android.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsavex.android.R;
import com.lorsavex.android.activity.AboutActivity;
import com.lorsavex.android.activity.SearchActivity;
import com.lorsavex.android.activity.SettingsActivity;
import com.lorsavex.android.activity.SettingsDataActivity;
import com.lorsavex.android.adapter.FolderAdapter;
import com.lorsavex.android.base.BaseAdapter;
import com.lorsavex.android.base.BaseFragment;
import com.lorsavex.android.concurrent.TaskRunner;
import com.lorsavex.android.dialog.ConfirmDialog;
import com.lorsavex.android.dialog.FolderDialog;
import com.lorsavex.android.dialog.InformationDialog;
import com.lorsavex.android.dialog.PopupMenus;
import com.lorsavex.android.greendao.DocumentEntityDao;
import com.lorsavex.android.greendao.FolderEntityDao;
import com.lorsavex.android.listener.DialogCallback;
import com.lorsavex.android.listener.ItemEventAdapter;
import com.lorsavex.android.log.Logger;
import com.lorsavex.android.model.DocumentEntity;
import com.lorsavex.android.model.FolderEntity;
import com.lorsavex.android.storage.DatabaseManager;
import com.lorsavex.android.util.ShareUtils;
import com.lorsavex.android.util.ThemeHelper;
import com.lorsavex.android.view.CustomLinearLayoutManager;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as the click, action and check listener for both adapters, so every row event from either
 * list arrives in the methods of this one class.
 */
public class FolderFragment extends BaseFragment implements View.OnClickListener,
        BaseAdapter.OnItemActionListener, BaseAdapter.OnItemClickListener, BaseAdapter.OnItemCheckListener<FolderEntity> {

    /**
     * Receives created, updated, deleted, cleared, pinned and unpinned events; each use checks for
     * null, so it may stay unset.
     */
    private ItemEventAdapter callback;
    /**
     * Rows shown inside containerFolder; refreshFolders fills it and it is emptied whenever the
     * container is hidden. The popup-menu actions look folders up and move or remove them here,
     * not in fixedAdapter.
     */
    private FolderAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Cached across onCreateView calls so the views, adapters and listeners are built only once
     * per fragment instance.
     */
    private View rootView;
    /**
     * Filled once in onCreateView from loadFolders; refreshFolders never touches it.
     */
    private FolderAdapter fixedAdapter;
    private RecyclerView fixedRecyclerView;
    private RelativeLayout containerFolder;
    private FloatingActionButton fabCreateFolder;
    /**
     * Receives folder taps from both lists and from the menu's open item; when null, taps are
     * ignored.
     */
    private BaseAdapter.OnItemClickListener<FolderEntity> itemClickListener;
    private TextView buttonSearch;
    private TextView buttonFolder;
    private TextView buttonBackupRecovery;
    private TextView buttonSettings;
    private TextView buttonRate;
    private TextView buttonAbout;


    /**
     * Builds the popup for one row's menu button and dispatches the chosen item by its id; the
     * listener returns true in every case to mark the click as handled.
     */
    private void showItemMenu(final View view, final FolderEntity folder) {
        PopupMenu popupMenu = PopupMenus.createPopupMenu(getActivity(), view, Gravity.CENTER, R.menu.menu_folder, new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_open:
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(view, folder);
                        }
                        break;
                    case R.id.action_information: {
                        showInformation(folder);
                        break;
                    }
                    case R.id.action_rename: {
                        showRenameDialog(folder);
                        break;
                    }
                    case R.id.action_move_up: {
                        moveUp(folder);
                        break;
                    }
                    case R.id.action_move_down: {
                        moveDown(folder);
                        break;
                    }
                    case R.id.action_clear: {
                        confirmClear(folder);
                        break;
                    }
                    case R.id.action_delete_folder: {
                        confirmDelete(folder);
                        break;
                    }
                }
                return true;
            }
        });
        // Only folders with hidden set to true keep rename, move and delete; createFolder sets
        // hidden to true, so folders created from this screen get the full menu, while the others
        // can still be opened, inspected and cleared.
        if (!folder.isHidden()) {
            PopupMenus.hideMenuItems(popupMenu, R.id.action_delete_folder,
                    R.id.action_move_up, R.id.action_move_down, R.id.action_rename);
        }
        popupMenu.show();
    }

    /**
     * The confirm path runs in onConfirm. It closes the dialog first and then starts the
     * background delete, so the progress indicator is not shown behind an open dialog.
     */
    private void confirmDelete(final FolderEntity folder) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), R.style.DialogTranslucent);
        confirmDialog.setTitle(R.string.delete);
        confirmDialog.setMessage(R.string.confirm_delete);

        DialogCallback callback = new DialogCallback() {
            @Override
            public void onConfirm(final Dialog dialog) {
                dialog.dismiss();
                deleteFolder(folder);
            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }
        };
        confirmDialog.setListener(callback);
        confirmDialog.show();
    }

    /**
     * Shows progress, then on a background thread reassigns every document of the folder and
     * deletes the folder row, with the documents updated before the folder is removed. The adapter
     * and callback are touched only after both writes, back on the main thread.
     */
    private void deleteFolder(final FolderEntity folder) {
        showProgress();
        TaskRunner.executeInBackground(new Runnable() {
            @Override
            public void run() {
                //将此目录下的文件标记为删除
                List<DocumentEntity> list = DatabaseManager.query(DocumentEntity.class)
                        .where(DocumentEntityDao.Properties.folderId.eq(folder.getEntityId())).list();
                for (DocumentEntity entity : list) {
                    // Long.MAX_VALUE - 1 is the id that confirmClear and clearDocuments treat as
                    // the trash folder.
                    entity.setFolderId(Long.MAX_VALUE - 1);
                }
                DatabaseManager.updateNotes(list);
                //删除该目录
                DatabaseManager.deleteEntities(folder);
                TaskRunner.postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        //更新缓存
                        adapter.removeItem(folder);
                        if (callback != null) {
                            callback.onDeleted(folder);
                        }
                    }
                });
            }
        });
    }

    /**
     * Opens FolderDialog prefilled with the folder. On confirm the entity is changed in place,
     * saved on the calling thread, its row is redrawn at its current adapter index and onUpdated
     * is reported.
     */
    private void showRenameDialog(final FolderEntity folder) {
        final FolderDialog dialog = new FolderDialog(getActivity(), R.style.DialogTranslucent);
        dialog.setDialogTitle(getString(R.string.rename));
        dialog.setFolder(folder);
        DialogCallback callback = new DialogCallback() {
            @Override
            public void onConfirm(final Dialog dialog) {
                FolderDialog folderDialog = (FolderDialog) dialog;
                String folderName = folderDialog.getInputText().toString().trim();
                // A blank name such as "  " trims to "" and only shows a snackbar; the dialog
                // stays open so the user can retry.
                if (TextUtils.isEmpty(folderName)) {
                    showSnackbar(R.string.directory_name_is_empty);
                    return;
                }
                dialog.dismiss();
                folder.setName(folderName);
                // The pinned flag comes from the dialog's checkbox, so a rename can also pin or
                // unpin the folder.
                folder.setPinned(folderDialog.isStayChecked());
                DatabaseManager.updateEntities(folder);
                adapter.notifyItemChanged(adapter.indexOf(folder));
                if (FolderFragment.this.callback != null) {
                    FolderFragment.this.callback.onUpdated(folder);
                }
            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }
        };
        dialog.setListener(callback);
        dialog.show();
    }

    /**
     * Swaps the folder's key with the row above, saves both rows, then reinserts the folder one
     * row higher. Example: at index 2 with key 50 and the row at index 1 with key 80, the folder
     * takes 80, the other row takes 50, and the folder moves to index 1. Index 0 (already first)
     * or -1 (not in the adapter) fails the position > 0 check, so nothing changes.
     */
    private void moveUp(FolderEntity folder) {
        try {
            int position = adapter.indexOf(folder);
            if (position > 0) {
                FolderEntity other = adapter.getItem(position - 1);
                long tmp = other.getKey();
                other.setKey(folder.getKey());
                folder.setKey(tmp);
                DatabaseManager.updateEntities(other, folder);
                adapter.removeItem(folder);
                adapter.addItem(folder, position - 1);
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Same key swap as moveUp, but with the row below; a folder at the last index, getItemCount()
     * - 1, is left in place.
     */
    private void moveDown(FolderEntity folder) {
        try {
            int position = adapter.indexOf(folder);
            if (position < adapter.getItemCount() - 1) {
                FolderEntity other = adapter.getItem(position + 1);
                long tmp = other.getKey();
                other.setKey(folder.getKey());
                folder.setKey(tmp);
                DatabaseManager.updateEntities(other, folder);
                adapter.removeItem(folder);
                adapter.addItem(folder, position + 1);
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * In the folder whose id equals the trash id, documents are deleted permanently. In any other
     * folder they are only given that folder id and kept. This is why confirmClear shows a different
     * warning for the trash folder.
     */
    private void clearDocuments(final FolderEntity folder) {
        showProgress();
        TaskRunner.executeInBackground(new Runnable() {
            @Override
            public void run() {
                // Both branches work on the same query result, taken before any change is made.
                List<DocumentEntity> list = DatabaseManager.query(DocumentEntity.class)
                        .where(DocumentEntityDao.Properties.folderId.eq(folder.getEntityId())).list();
                if (Long.MAX_VALUE - 1 == folder.getEntityId()) {
                    DatabaseManager.deleteNotes(list);
                } else {
                    for (DocumentEntity entity : list) {
                        entity.setFolderId(Long.MAX_VALUE - 1);
                    }
                    DatabaseManager.updateNotes(list);
                }
                // The adapter is not changed here because the folder itself stays; only progress
                // and the onCleared callback are updated, on the main thread.
                TaskRunner.postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        if (callback != null) {
                            callback.onCleared(folder);
                        }
                    }
                });
            }
        });
    }

    /**
     * Forwards a folder tap to itemClickListener if one is set; onItemClick routes row taps from
     * both adapters through here.
     */
    public void notifyItemClick(View view, FolderEntity folder) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(view, folder);
        }
    }

    /**
     * A checked row reports onPinned and an unchecked row reports onUnpinned. Nothing is reported
     * when no callback is set.
     */
    public void onItemChecked(View view, FolderEntity folder, boolean checked) {
        if (checked) {
            if (callback != null) {
                callback.onPinned(folder);
            }
        } else {
            if (callback != null) {
                callback.onUnpinned(folder);
            }
        }
    }

    /**
     * Row-button actions arrive untyped and are cast to FolderEntity, since both adapters are
     * filled with FolderEntity lists.
     */
    @Override
    public void onItemAction(View view, Object o) {
        onItemButtonClick(view, (FolderEntity) o);
    }

    public void setItemClickListener(BaseAdapter.OnItemClickListener<FolderEntity> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Chooses the warning by id: the trash id Long.MAX_VALUE - 1 gets the cannot-recover message,
     * and any other folder gets the normal clear message. Confirming dismisses the dialog before
     * clearDocuments shows its progress.
     */
    public void confirmClear(final FolderEntity folder) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), R.style.DialogTranslucent);
        confirmDialog.setTitle(R.string.clear);
        long trashFolderId = Long.MAX_VALUE - 1;
        confirmDialog.setMessage(trashFolderId == folder.getEntityId() ?
                R.string.confirm_delete_unable_recovery : R.string.confirm_clear);
        DialogCallback callback = new DialogCallback() {
            @Override
            public void onConfirm(final Dialog dialog) {
                dialog.dismiss();
                clearDocuments(folder);
            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }
        };

        confirmDialog.setListener(callback);
        confirmDialog.show();
    }

    public void setCallback(ItemEventAdapter callback) {
        this.callback = callback;
    }

    @Override
    public void onItemClick(View v, Object data) {
        notifyItemClick(v, (FolderEntity) data);
    }

    /**
     * Tints the create button from the theme colour, passes the colour to both adapters and
     * rebinds their rows with notifyDataSetChanged so visible switches pick it up, then reloads
     * the six side-button icons. Any exception is logged and the steps after it are skipped.
     */
    public void applyTheme(int color) {
        try {
            fabCreateFolder.setBackgroundTintList(ColorStateList.valueOf(ThemeHelper.withAlpha(245, color)));
            fixedAdapter.setSwitchColorMode(color);
            fixedAdapter.notifyDataSetChanged();
            adapter.setSwitchColorMode(color);
            adapter.notifyDataSetChanged();

            // setCompoundDrawables draws each drawable at its existing bounds, so an icon appears
            // only if getIconDrawable returns a drawable with its bounds already set.
            buttonSearch.setCompoundDrawables(ThemeHelper.getIconDrawable(getContext(),
                    R.drawable.ic_search), null, null, null);
            buttonFolder.setCompoundDrawables(ThemeHelper.getIconDrawable(getContext(),
                    R.drawable.ic_folder), null, null, null);
            buttonBackupRecovery.setCompoundDrawables(ThemeHelper.getIconDrawable(getContext(),
                    R.drawable.ic_data), null, null, null);
            buttonSettings.setCompoundDrawables(ThemeHelper.getIconDrawable(getContext(),
                    R.drawable.ic_settings), null, null, null);
            buttonRate.setCompoundDrawables(ThemeHelper.getIconDrawable(getContext(),
                    R.drawable.ic_rate), null, null, null);
            buttonAbout.setCompoundDrawables(ThemeHelper.getIconDrawable(getContext(),
                    R.drawable.ic_about), null, null, null);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Only the button_menu id opens the popup; actions from other button ids are ignored.
     */
    public void onItemButtonClick(View view, FolderEntity item) {
        if (R.id.button_menu == view.getId()) {
            showItemMenu(view, item);
        }
    }

    public void showInformation(FolderEntity folder) {
        InformationDialog dialog = new InformationDialog(getActivity(), R.style.DialogTranslucent);
        dialog.setFolder(folder);
        dialog.show();
    }

    public boolean isContainerVisible() {
        return containerFolder.getVisibility() == View.VISIBLE;
    }

    /**
     * Clearing the adapter as well as hiding the container means the next refreshFolders starts
     * from an empty list.
     */
    public void hideContainer() {
        adapter.clear();
        containerFolder.setVisibility(View.GONE);
    }

    /**
     * Returns the fixed folders: rows with deletable false, minus any row whose id is
     * Long.MAX_VALUE, removed through the iterator so the list can change during the loop. The
     * query sorts by order descending and the list is then reversed, so orders 3, 2, 1 come back
     * as 1, 2, 3. The query runs on the calling thread.
     */
    public List<FolderEntity> loadFolders() {
        List<FolderEntity> list = DatabaseManager.query(FolderEntity.class)
                .where(FolderEntityDao.Properties.deletable.eq(false))
                .orderDesc(FolderEntityDao.Properties.order)
                .list();
        Iterator<FolderEntity> iterator = list.iterator();
        while (iterator.hasNext()) {
            FolderEntity entity = iterator.next();
            if (Long.MAX_VALUE == entity.getEntityId()) {
                iterator.remove();
            }
        }
        Collections.reverse(list);
        return list;
    }

    /**
     * Does nothing unless the fragment is attached. Otherwise it empties the adapter and adds the
     * deletable rows one by one in descending order, without the reversal that loadFolders
     * applies, querying on the calling thread.
     */
    public void refreshFolders() {
        if (isAdded()) {
            adapter.clear();
            List<FolderEntity> list = DatabaseManager.query(FolderEntity.class)
                    .where(FolderEntityDao.Properties.deletable.eq(true))
                    .orderDesc(FolderEntityDao.Properties.order)
                    .list();
            for (FolderEntity folder : list) {
                adapter.add(folder);
            }
        }
    }

    /**
     * On confirm a new entity is built from System.currentTimeMillis(), pinned from the checkbox
     * and marked hidden so showItemMenu offers every action. It is stored, added at index 0 and
     * scrolled into view, and onCreated is reported before the dialog is dismissed. A blank name
     * keeps the dialog open, as in rename.
     */
    public void createFolder() {
        final FolderDialog dialog = new FolderDialog(getActivity(), R.style.DialogTranslucent);
        DialogCallback callback = new DialogCallback() {
            @Override
            public void onConfirm(final Dialog dialog) {
                FolderDialog folderDialog = (FolderDialog) dialog;
                String folderName = folderDialog.getInputText().toString().trim();
                if (TextUtils.isEmpty(folderName)) {
                    showSnackbar(R.string.directory_name_is_empty);
                    return;
                }
                FolderEntity folder = new FolderEntity(System.currentTimeMillis());
                folder.setPinned(folderDialog.isStayChecked());
                folder.setName(folderName);
                folder.setHidden(true);
                DatabaseManager.insertOrReplaceEntities(folder);
                adapter.addItem(folder, 0);
                recyclerView.scrollToPosition(0);
                if (FolderFragment.this.callback != null) {
                    FolderFragment.this.callback.onCreated(folder);
                }
                dialog.dismiss();
            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }
        };
        dialog.setListener(callback);
        dialog.show();
    }

    /**
     * The create button opens the new-folder dialog. The folder button toggles the container:
     * hiding also clears the list, showing reloads it and replays the layout animation, and both
     * return early because no screen is started. Rate also returns early. Search, data, settings
     * and about set an intent that is started at the end; a view matching none of these leaves
     * intent null, and nothing happens.
     */
    @Override
    public void onClick(View v) {
        if (fabCreateFolder == v) {
            createFolder();
        } else {
            Intent intent = null;
            if (buttonSearch == v) {
                intent = new Intent(getContext(), SearchActivity.class);
            } else if (buttonFolder == v) {
                if (containerFolder.getVisibility() == View.VISIBLE) {
                    containerFolder.setVisibility(View.GONE);
                    adapter.clear();
                } else {
                    containerFolder.setVisibility(View.VISIBLE);
                    refreshFolders();
                    recyclerView.scheduleLayoutAnimation();
                }
                return;
            } else if (buttonBackupRecovery == v) {
                intent = new Intent(getContext(), SettingsDataActivity.class);
            } else if (buttonSettings == v) {
                intent = new Intent(getContext(), SettingsActivity.class);
            } else if (buttonRate == v) {
                ShareUtils.rateApp(getContext());
                return;
            } else if (buttonAbout == v) {
                intent = new Intent(getContext(), AboutActivity.class);
            }
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    /**
     * On the first call this inflates the layout, fills the fixed list right away and leaves the
     * second list empty until the container is shown. Later calls reuse rootView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_folder, container, false);
            containerFolder = (RelativeLayout) rootView.findViewById(R.id.container_folder);
            fabCreateFolder = (FloatingActionButton) rootView.findViewById(R.id.fab_create_folder);
            fabCreateFolder.setOnClickListener(this);
            fixedAdapter = new FolderAdapter(getContext(), R.layout.item_folder);
            fixedAdapter.setOnItemClickListener(this);
            fixedAdapter.setCheckedListener(this);
            fixedAdapter.setItemActionListener(this);
            fixedAdapter.addAll(loadFolders());
            fixedRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_fixed);
            fixedRecyclerView.setLayoutManager(new CustomLinearLayoutManager(getContext()));
            fixedRecyclerView.setItemAnimator(ThemeHelper.createItemAnimator());
            fixedRecyclerView.setHasFixedSize(true);
            fixedRecyclerView.setAdapter(fixedAdapter);
            adapter = new FolderAdapter(getContext(), R.layout.item_folder);
            // Only the second list draws dividers; the fixed list keeps the adapter's default.
            adapter.setDividerVisible(true);
            adapter.setOnItemClickListener(this);
            adapter.setCheckedListener(this);
            adapter.setItemActionListener(this);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new CustomLinearLayoutManager(getContext()));
            recyclerView.setItemAnimator(ThemeHelper.createItemAnimator());
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
            buttonSearch = (TextView) rootView.findViewById(R.id.button_search);
            buttonSearch.setOnClickListener(this);
            buttonFolder = (TextView) rootView.findViewById(R.id.button_folder);
            buttonFolder.setOnClickListener(this);
            buttonBackupRecovery = (TextView) rootView.findViewById(R.id.button_backup_recovery);
            buttonBackupRecovery.setOnClickListener(this);
            buttonSettings = (TextView) rootView.findViewById(R.id.button_settings);
            buttonSettings.setOnClickListener(this);
            buttonRate = (TextView) rootView.findViewById(R.id.button_rate);
            buttonRate.setOnClickListener(this);
            buttonAbout = (TextView) rootView.findViewById(R.id.button_about);
            buttonAbout.setOnClickListener(this);
        } else {
            // A view can have only one parent, and the caller attaches the returned view again, so
            // the cached view is detached from its previous parent first.
            ViewGroup group = (ViewGroup) rootView.getParent();
            if (group != null) {
                group.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onStart() {
        // The theme colour is resolved again on every start and applied before super.onStart, so a
        // colour changed while this screen was in the background is used when it returns.
        applyTheme(ThemeHelper.resolveThemeColor(getContext()));
        super.onStart();
    }
}
