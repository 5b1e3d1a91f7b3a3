/*
 * Binds each FolderEntity to a list row, picking the row icon from the entity id and showing the
 * entity name.
 */
package com.lorsavex.android.adapter;

import android.content.Context;

import com.lorsavex.android.R;
import com.lorsavex.android.base.BaseAdapter;
import com.lorsavex.android.base.ItemViewHolder;
import com.lorsavex.android.model.FolderEntity;

public class MoveFolderAdapter extends BaseAdapter<FolderEntity> {


    public MoveFolderAdapter(Context context, int resId) {
        super(context, resId);
    }

    @Override
    public void bind(ItemViewHolder holder, int position, FolderEntity item) {
        // Ids counting down from Long.MAX_VALUE get fixed icons: for example, Long.MAX_VALUE - 2
        // shows ic_favorites. Any id below Long.MAX_VALUE - 4 falls through to the plain folder
        // icon.
        holder.setImageResource(R.id.iv_icon, (item.getEntityId().longValue() == Long.MAX_VALUE) ? R.drawable.ic_home
                : (item.getEntityId().longValue() == Long.MAX_VALUE - 1) ? R.drawable.ic_trash
                        : (item.getEntityId().longValue() == Long.MAX_VALUE - 2) ? R.drawable.ic_favorites
                                : (item.getEntityId().longValue() == Long.MAX_VALUE - 3) ? R.drawable.ic_copy
                                        : (item.getEntityId().longValue() == Long.MAX_VALUE - 4) ? R.drawable.ic_conversation : R.drawable.ic_folder);

        holder.setText(R.id.tv_name, item.getName());
    }

}
