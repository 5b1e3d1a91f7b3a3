/*
 * Binds folders for a picker list. Each row shows an icon chosen by reserved id, the folder name
 * and its note count. A row is enabled only when that count is above zero.
 */
package com.lorsavex.android.adapter;

import android.content.Context;

import com.lorsavex.android.R;
import com.lorsavex.android.base.BaseAdapter;
import com.lorsavex.android.base.ItemViewHolder;
import com.lorsavex.android.storage.DatabaseManager;
import com.lorsavex.android.model.FolderEntity;
import com.lorsavex.android.util.ThemeHelper;

public class FolderPickerAdapter extends BaseAdapter<FolderEntity> {

    public FolderPickerAdapter(Context context, int layoutRes) {
        super(context, layoutRes);
    }

    @Override
    public void bind(ItemViewHolder holder, int position, FolderEntity folder) {
        // Same reserved ids as FolderAdapter, except that Long.MAX_VALUE gets the home icon here.
        int iconRes;
        if (Long.MAX_VALUE == folder.getEntityId()) {
            iconRes = R.drawable.ic_home;
        } else if (Long.MAX_VALUE - 1 == folder.getEntityId()) {
            iconRes = R.drawable.ic_trash;
        } else if (Long.MAX_VALUE - 2 == folder.getEntityId()) {
            iconRes = R.drawable.ic_favorites;
        } else if (Long.MAX_VALUE - 3 == folder.getEntityId()) {
            iconRes = R.drawable.ic_clipboard;
        } else if (Long.MAX_VALUE - 4 == folder.getEntityId()) {
            iconRes = R.drawable.ic_conversation;
        } else {
            iconRes = R.drawable.ic_folder;
        }

        holder.setImageResource(R.id.iv_icon, iconRes);
        holder.setText(R.id.tv_name, folder.getName());

        boolean enabled;
        // The count is fetched from DatabaseManager on every bind.
        long count = DatabaseManager.getNoteCount(folder);
        // Rows with notes get the dark arrow and stay enabled. For example, a count of 0 disables
        // layout_item, shows the other arrow and sets the text "0".
        if (count > 0) {
            enabled = true;
            holder.setCompoundDrawables(R.id.tv_arrow, null, null,
                    ThemeHelper.getTintedDrawable(context, R.drawable.ic_arrow_right_dark, R.dimen.dp_16), null);
        } else {
            enabled = false;
            holder.setCompoundDrawables(R.id.tv_arrow, null, null,
                    ThemeHelper.getTintedDrawable(context, R.drawable.ic_arrow_right, R.dimen.dp_16), null);
        }

        holder.setEnabled(R.id.layout_item, enabled);
        holder.setText(R.id.tv_arrow, Long.toString(count));
    }
}
