/*
 * Binds folders to rows with a name, icon, pinned switch and menu button. Five reserved ids, from
 * Long.MAX_VALUE down to Long.MAX_VALUE - 4, get their own icon and switch behavior. Flipping a
 * switch first writes the pinned flag to the database, then applies a side effect for some
 * reserved ids (a preference or the clipboard monitor), then notifies checkedListener. The menu
 * button goes to itemActionListener, and onClick sends taps to itemClickListener with the folder
 * at the holder's current position.
 */
package com.lorsavex.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.lorsavex.android.R;
import com.lorsavex.android.base.BaseAdapter;
import com.lorsavex.android.base.ItemViewHolder;
import com.lorsavex.android.clipboard.ClipboardMonitor;
import com.lorsavex.android.storage.DatabaseManager;
import com.lorsavex.android.model.FolderEntity;
import com.lorsavex.android.log.Logger;
import com.lorsavex.android.util.PrefsHelper;
import com.lorsavex.android.util.ThemeHelper;

public class FolderAdapter extends BaseAdapter<FolderEntity> implements CompoundButton.OnCheckedChangeListener{

    /**
     * Any non-zero value tints each row's switch through ThemeHelper.tintSwitches on every bind; 0
     * leaves the default look.
     */
    private int switchColorMode;
    /**
     * When true, bind makes the divider visible; when false, bind leaves the divider's visibility
     * as it is.
     */
    private boolean dividerVisible;
    private BaseAdapter.OnItemCheckListener checkedListener;
    /**
     * Receives the menu-button view and the row's folder.
     */
    private OnItemActionListener itemActionListener;

    public FolderAdapter(Context context, int layoutRes) {
        super(context, layoutRes);
    }

    public void setSwitchColorMode(int mode) {
        switchColorMode = mode;
    }

    public void setItemActionListener(BaseAdapter.OnItemActionListener listener) {
        itemActionListener = listener;
    }

    public void setCheckedListener(BaseAdapter.OnItemCheckListener l) {
        this.checkedListener = l;
    }

    @Override
    public void bind(ItemViewHolder holder, int position, FolderEntity folder) {
        // Records the bound position in the folder's priority field before binding.
        folder.setPriority(position);
        bindFolder(holder, folder);
    }

    public void bindFolder(ItemViewHolder holder, final FolderEntity folder) {
        // Cleared before setChecked below. Otherwise restoring a recycled row's switch would fire
        // the previous row's listener and write that change to the database.
        holder.setOnCheckedChangeListener(R.id.switch_state, (CompoundButton.OnCheckedChangeListener) null);
        holder.setText(R.id.tv_name, folder.getName());
        // The default icon is set first, and the reserved-id branches below replace it.
        holder.setImageDrawable(R.id.iv_icon,
                ThemeHelper.getIconDrawable(getContext(), R.drawable.ic_folder));
        // Shown again here, as the row may come from a trash row that hid it.
        holder.setVisibility(R.id.switch_state, View.VISIBLE);

        // Reserved ids are compared exactly. Any other id takes the final branch, with the plain
        // folder icon and the stored pinned flag.
        if (Long.MAX_VALUE == folder.getEntityId()) {
            // The home folder keeps the default folder icon
            holder.setChecked(R.id.switch_state, folder.isPinned());
        } else if (Long.MAX_VALUE - 1 == folder.getEntityId()) {
            holder.setImageDrawable(R.id.iv_icon,
                    ThemeHelper.getIconDrawable(getContext(), R.drawable.ic_trash));
            // This folder has no switch, so its pinned flag cannot be changed from the list.
            holder.setVisibility(R.id.switch_state, View.GONE);
        } else if (Long.MAX_VALUE - 2 == folder.getEntityId()) {
            holder.setImageDrawable(R.id.iv_icon,
                    ThemeHelper.getIconDrawable(getContext(), R.drawable.ic_favorites));
            holder.setChecked(R.id.switch_state, folder.isPinned());
        } else if (Long.MAX_VALUE - 3 == folder.getEntityId()) {
            ClipboardMonitor monitor = ClipboardMonitor.getInstance();
            // On every bind the pinned flag is overwritten with the monitor's enabled state. The
            // switch therefore follows ClipboardMonitor rather than the stored value.
            folder.setPinned(monitor.isEnabled());
            holder.setImageDrawable(R.id.iv_icon,
                    ThemeHelper.getIconDrawable(getContext(), R.drawable.ic_clipboard));
            holder.setChecked(R.id.switch_state, folder.isPinned());
        } else if (Long.MAX_VALUE - 4 == folder.getEntityId()) {
            holder.setImageDrawable(R.id.iv_icon,
                    ThemeHelper.getIconDrawable(getContext(), R.drawable.ic_conversation));
            holder.setChecked(R.id.switch_state, folder.isPinned());
        } else {
            // Only this branch forces the icon to be visible.
            holder.setVisibility(R.id.iv_icon, View.VISIBLE);
            holder.setImageDrawable(R.id.iv_icon,
                    ThemeHelper.getIconDrawable(getContext(), R.drawable.ic_folder));
            holder.setChecked(R.id.switch_state, folder.isPinned());
        }

        holder.setOnClickListener(R.id.button_menu, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (itemActionListener != null) {
                    itemActionListener.onItemAction(view, folder);
                }
            }
        });

        // Attached after the setChecked calls above, so the state restored during binding does not
        // trigger it.
        holder.setOnCheckedChangeListener(R.id.switch_state, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                folder.setPinned(isChecked);
                // The database is updated for every id before any per-folder side effect runs.
                DatabaseManager.updateEntities(folder);
                if (Long.MAX_VALUE - 2 == folder.getEntityId()) {
                    // key_favorites and key_conversation are preference keys that mirror the
                    // switch for those two reserved folders.
                    PrefsHelper.putBoolean("key_favorites", isChecked);
                } else if (Long.MAX_VALUE - 3 == folder.getEntityId()) {
                    ClipboardMonitor monitor = ClipboardMonitor.getInstance();
                    // For the clipboard folder the enabled state is persisted first, then the
                    // monitor is started or stopped to match.
                    monitor.setEnabledPersisted(isChecked);
                    if (isChecked) {
                        monitor.start();
                    } else {
                        monitor.stop();
                    }
                } else if (Long.MAX_VALUE - 4 == folder.getEntityId()) {
                    PrefsHelper.putBoolean("key_conversation", isChecked);
                }

                // Notified last, after the database write and the side effects are done.
                if (checkedListener != null) {
                    checkedListener.onItemChecked(buttonView, folder, isChecked);
                }
            }
        });

        Logger.log("FolderAdapter", "switchColor is " + switchColorMode);
        if (switchColorMode != 0) {
            ThemeHelper.tintSwitches(context,
                    new SwitchCompat[]{holder.getView(R.id.switch_state)});
        }

        if (dividerVisible) {
            holder.setVisibility(R.id.divider, View.VISIBLE);
        }
    }

    public void setDividerVisible(boolean value) {
        dividerVisible = value;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    @Override
    public void onClick(View view) {
        if (itemClickListener != null) {
            ItemViewHolder holder = (ItemViewHolder) view.getTag();
            // The folder is looked up by the holder's current position, so the row still maps
            // correctly after earlier rows have moved.
            int index = holder.getAdapterPosition();
            // No position while the row is being removed or the list awaits layout.
            if (index == RecyclerView.NO_POSITION) return;
            itemClickListener.onItemClick(view, items.get(index));
        }
    }
}
